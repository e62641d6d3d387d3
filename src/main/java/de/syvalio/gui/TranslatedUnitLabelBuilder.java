package de.syvalio.gui;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.Translator.LocaleListener;
import de.syvalio.unit.helper.GuiUnitValue;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

/**
 * Builds labels that show the long name of a unit with its symbol, such as "Bulk density [kg/m³]", as plain text in
 * the current language and unit system. The labels follow changes of both.
 */
public class TranslatedUnitLabelBuilder {

    @NotNull
    private final GuiUnitValue<?> value;
    private boolean displayDot;

    /**
     * @param value the unit to show
     */
    public TranslatedUnitLabelBuilder(@NotNull final GuiUnitValue<?> value) {
        this.value = value;
    }

    /**
     * @param displayDot whether a colon follows the symbol
     */
    @NotNull
    public TranslatedUnitLabelBuilder displayDot(final boolean displayDot) {
        this.displayDot = displayDot;
        return this;
    }

    /**
     * May be called outside the event dispatch thread.
     *
     * @return a new label
     */
    @NotNull
    public JLabel createSwing() {
        return new UnitLabel(value, displayDot);
    }

    private static final class UnitLabel extends JLabel {

        private static final long serialVersionUID = 1L;

        private final transient GuiUnitValue<?> value;
        private final boolean displayDot;
        private final transient LocaleListener localeListener =
                (oldValue, newValue) -> BindingUtil.runOnEdt(this::update);
        private final transient ChangeListener<SystemUnits> unitListener =
                (observable, oldValue, newValue) -> BindingUtil.runOnEdt(this::update);

        UnitLabel(@NotNull final GuiUnitValue<?> value, final boolean displayDot) {
            this.value = value;
            this.displayDot = displayDot;
            update();
            Translator.addWeakLocaleListener(localeListener);
            Translator.unitProperty().addListener(new WeakChangeListener<>(unitListener));
        }

        private void update() {
            final SystemUnits system = Translator.unit();
            setText(value.getLongName(system) + " [" + value.getSymbol(system) + "]" + (displayDot ? ":" : ""));
        }
    }
}
