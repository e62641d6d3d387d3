package de.syvalio.gui;

import de.syvalio.gui.translation.TranslationKey;

/**
 * The translation of one key.
 */
public class TranslatedString extends TranslationKey {

    public TranslatedString(final String key) {
        super(key);
    }
}
