package de.syvalio.gui;

import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.Translator.LocaleListener;

import javax.swing.JLabel;

import org.jetbrains.annotations.Nullable;

/**
 * A label that shows the translation of a key and follows changes of the locale.
 */
public class JTranslatedLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    @Nullable
    private final String key;
    private final transient LocaleListener localeListener = (oldValue, newValue) -> BindingUtil.runOnEdt(this::update);

    /**
     * @param key the key of the text
     */
    public JTranslatedLabel(@Nullable final String key) {
        this.key = key;
        update();
        Translator.addWeakLocaleListener(localeListener);
    }

    /**
     * @param translation the translation of the key
     * @return the text to show
     */
    protected String text(@Nullable final String translation) {
        return translation;
    }

    private void update() {
        setText(text(Translator.translate(key)));
    }

    /**
     * A label that shows the translation of a key followed by a colon.
     */
    public static class Colon extends JTranslatedLabel {

        private static final long serialVersionUID = 1L;

        /**
         * @param key the key of the text
         */
        public Colon(@Nullable final String key) {
            super(key);
        }

        @Override
        protected String text(@Nullable final String translation) {
            return translation + ":";
        }
    }
}
