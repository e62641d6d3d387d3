package de.syvalio.db.data;

import de.syvalio.util.WufiLanguage;

public interface Translatable extends de.syvalio.gui.translation.Translatable {

    /**
     * Return a String in specific language
     *
     * @return a String in specific language
     */
    String translate(WufiLanguage language);

    /**
     * Redeclaring toString does not force implementations to override it, since Object supplies
     * one.
     */
    @Override
    String toString();
}
