package de.syvalio.gui.translation;

/**
 * Something that can be shown as a text in the current language.
 */
public interface Translatable {

    /**
     * @return the text in the current language
     */
    String translate();
}
