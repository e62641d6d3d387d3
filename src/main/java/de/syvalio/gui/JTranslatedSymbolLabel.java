package de.syvalio.gui;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.Translator.LocaleListener;
import de.syvalio.unit.helper.GuiUnitValue;

import java.awt.Dimension;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;

import javax.swing.JLabel;

import org.jetbrains.annotations.Nullable;

/**
 * A label that shows a name with the unit symbol of the current unit system, such as "Density [kg/m³]:", and follows
 * changes of the locale and of the unit system. The name is the translation of a key, or the long name of the unit.
 */
public class JTranslatedSymbolLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    private final boolean displayColon;
    private final boolean displaySymbol;
    @Nullable
    private String key;
    @Nullable
    private GuiUnitValue<?> unit;
    private int width = -1;

    private final transient LocaleListener localeListener = (oldValue, newValue) -> BindingUtil.runOnEdt(this::update);
    private final transient ChangeListener<SystemUnits> unitListener =
            (observable, oldValue, newValue) -> BindingUtil.runOnEdt(this::update);

    /**
     * A label with the symbol and a colon.
     *
     * @param key  the key of the name
     * @param unit the unit whose symbol is shown
     */
    public JTranslatedSymbolLabel(@Nullable final String key, @Nullable final GuiUnitValue<?> unit) {
        this(key, unit, true, true);
    }

    /**
     * @param key           the key of the name, or null for the long name of the unit
     * @param unit          the unit whose symbol is shown, or null
     * @param displayColon  whether a colon follows
     * @param displaySymbol whether the symbol is shown
     */
    public JTranslatedSymbolLabel(@Nullable final String key, @Nullable final GuiUnitValue<?> unit,
            final boolean displayColon, final boolean displaySymbol) {
        this.displayColon = displayColon;
        this.displaySymbol = displaySymbol;
        translate(key, unit);
        Translator.addWeakLocaleListener(localeListener);
        Translator.unitProperty().addListener(new WeakChangeListener<>(unitListener));
    }

    /**
     * Shows the translation of the key with the symbol of the unit.
     */
    public void translate(@Nullable final String key, @Nullable final GuiUnitValue<?> unit) {
        this.key = key;
        this.unit = unit;
        update();
    }

    /**
     * Shows the long name of the unit with its symbol.
     */
    public void translate(@Nullable final GuiUnitValue<?> unit) {
        translate(null, unit);
    }

    /**
     * @param width the preferred width; 0 lets the layout decide how much of the text is shown, a negative width
     *              gives the width of the text
     */
    public void setWidth(final int width) {
        this.width = width;
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        final Dimension size = super.getPreferredSize();
        if (width >= 0 && !isPreferredSizeSet()) {
            size.width = width;
        }
        return size;
    }

    @Override
    public Dimension getMinimumSize() {
        final Dimension size = super.getMinimumSize();
        if (width >= 0 && !isMinimumSizeSet()) {
            size.width = Math.min(size.width, width);
        }
        return size;
    }

    private void update() {
        final SystemUnits system = Translator.unit();
        final StringBuilder text = new StringBuilder();
        if (key != null) {
            text.append(Translator.translate(key));
        } else if (unit != null) {
            text.append(unit.getLongName(system));
        }
        if (displaySymbol && unit != null) {
            text.append(" [").append(unit.getSymbol(system)).append(']');
        }
        if (displayColon && text.length() > 0) {
            text.append(':');
        }
        setText(text.toString());
    }
}
