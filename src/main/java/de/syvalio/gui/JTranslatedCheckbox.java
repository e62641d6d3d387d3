package de.syvalio.gui;

import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.Translator.LocaleListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;

import org.jetbrains.annotations.Nullable;

/**
 * A check box that shows the translation of a key and follows changes of the locale.
 */
public class JTranslatedCheckbox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    private final transient LocaleListener localeListener;

    /**
     * @param key the key of the text
     */
    public JTranslatedCheckbox(@Nullable final String key) {
        this(key, null, false);
    }

    /**
     * @param key      the key of the text
     * @param icon     the icon, or null
     * @param selected whether the box is checked
     */
    public JTranslatedCheckbox(@Nullable final String key, @Nullable final Icon icon, final boolean selected) {
        super(Translator.translate(key), icon, selected);
        localeListener = (oldValue, newValue) -> BindingUtil.runOnEdt(() -> setText(Translator.translate(key)));
        Translator.addWeakLocaleListener(localeListener);
    }
}
