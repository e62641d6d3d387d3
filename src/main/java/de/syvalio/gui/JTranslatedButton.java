package de.syvalio.gui;

import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.Translator.LocaleListener;

import javax.swing.JButton;

import org.jetbrains.annotations.Nullable;

/**
 * A button that shows the translation of a key and follows changes of the locale. {@link #setText(String)} takes a
 * key as well. Unless an action command is set, the action command is the shown text, as with any {@link JButton}.
 */
public class JTranslatedButton extends JButton {

    private static final long serialVersionUID = 1L;

    @Nullable
    private String key;
    private final transient LocaleListener localeListener = (oldValue, newValue) ->
            BindingUtil.runOnEdt(() -> super.setText(Translator.translate(key)));

    /**
     * @param key the key of the text
     */
    public JTranslatedButton(@Nullable final String key) {
        setText(key);
        Translator.addWeakLocaleListener(localeListener);
    }

    /**
     * @param key the key of the text
     */
    @Override
    public void setText(@Nullable final String key) {
        this.key = key;
        super.setText(Translator.translate(key));
    }
}
