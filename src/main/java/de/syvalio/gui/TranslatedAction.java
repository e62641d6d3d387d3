package de.syvalio.gui;

import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.Translator.LocaleListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.jetbrains.annotations.NotNull;

/**
 * An action whose name is the translation of a key and follows changes of the locale.
 */
public abstract class TranslatedAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final transient LocaleListener localeListener;

    /**
     * @param key the key of the name
     */
    protected TranslatedAction(@NotNull final String key) {
        super(Translator.translate(key));
        localeListener = (oldValue, newValue) ->
                BindingUtil.runOnEdt(() -> putValue(Action.NAME, Translator.translate(key)));
        Translator.addWeakLocaleListener(localeListener);
    }
}
