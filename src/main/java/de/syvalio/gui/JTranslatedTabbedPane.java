package de.syvalio.gui;

import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.Translator.LocaleListener;

import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

import org.jetbrains.annotations.Nullable;

/**
 * A tabbed pane whose tab titles are keys: every {@code addTab} and {@code insertTab} shows the translation of the
 * title, and the titles follow changes of the locale.
 */
public class JTranslatedTabbedPane extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    private final transient Map<Component, String> keys = new WeakHashMap<>();
    private final transient LocaleListener localeListener = (oldValue, newValue) -> BindingUtil.runOnEdt(this::update);

    public JTranslatedTabbedPane() {
        Translator.addWeakLocaleListener(localeListener);
    }

    /**
     * @param key the key of the title
     */
    @Override
    public void insertTab(@Nullable final String key, final Icon icon, final Component component, final String tip,
            final int index) {
        keys.put(component, key);
        super.insertTab(Translator.translate(key), icon, component, tip, index);
    }

    private void update() {
        for (int i = 0; i < getTabCount(); i++) {
            final String key = keys.get(getComponentAt(i));
            if (key != null) {
                setTitleAt(i, Translator.translate(key));
            }
        }
    }
}
