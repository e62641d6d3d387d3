package de.syvalio.gui;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.Translator.LocaleListener;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;

import javax.swing.AbstractListModel;

import org.jetbrains.annotations.NotNull;

/**
 * A list of translatables, shown as their texts in the current language and unit system, in the order they were added.
 * The list tells its listeners when the locale or the unit system changes.
 */
public class TranslatedListModel extends AbstractListModel<String> {

    private static final long serialVersionUID = 1L;

    private final List<Translatable> elements = new ArrayList<>();

    private final transient LocaleListener localeListener =
            (oldValue, newValue) -> BindingUtil.runOnEdt(this::fireAllChanged);
    private final transient ChangeListener<SystemUnits> unitListener =
            (observable, oldValue, newValue) -> BindingUtil.runOnEdt(this::fireAllChanged);

    public TranslatedListModel() {
        Translator.addWeakLocaleListener(localeListener);
        Translator.unitProperty().addListener(new WeakChangeListener<>(unitListener));
    }

    /**
     * Adds the element at the end.
     */
    public void addElement(@NotNull final Translatable element) {
        elements.add(element);
        fireIntervalAdded(this, elements.size() - 1, elements.size() - 1);
    }

    @Override
    public int getSize() {
        return elements.size();
    }

    @Override
    public String getElementAt(final int index) {
        return elements.get(index).translate();
    }

    private void fireAllChanged() {
        if (!elements.isEmpty()) {
            fireContentsChanged(this, 0, elements.size() - 1);
        }
    }
}
