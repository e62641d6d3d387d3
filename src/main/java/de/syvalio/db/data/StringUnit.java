/*
 * Holds a numeric value as text in an observable property, together with the unit system it is
 * expressed in, and converts it through a UnitValue made by a UnitFactory. The text "-1" is never
 * converted and is passed through unchanged. getValue converts on the fly and leaves the stored
 * state alone. textProperty instead registers a weak listener on the global unit setting, so from
 * then on the stored text is rewritten whenever that setting changes.
 */
package de.syvalio.db.data;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;

import java.util.Objects;
import java.util.function.Supplier;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringUnit<U extends UnitValue> {

    @NotNull
    private final StringProperty val = new SimpleStringProperty();
    @Nullable
    private SystemUnits systemUnit;
    @Nullable
    private UnitFactory<U> factory;
    /**
     * Kept in a field because the WeakChangeListener refers to it only weakly; it stays reachable
     * exactly as long as this object does.
     */
    private final ChangeListener<SystemUnits> unitListener = (observable, oldValue, newValue) -> convertIfDifferent(newValue);
    private final WeakChangeListener<SystemUnits> weakUnitListener = new WeakChangeListener<>(unitListener);

    StringUnit(String value, @Nullable SystemUnits systemUnit) {
        this(value, systemUnit, null);
    }

    StringUnit(String value, @Nullable SystemUnits systemUnit, UnitFactory<U> factory) {
        this.val.set(value);
        this.systemUnit = systemUnit;
        this.factory = factory;
    }

    StringUnit(StringUnit<U> copy) {
        this(copy.val.get(), copy.systemUnit, copy.factory);
    }

    void copy(StringUnit<U> copy) {
        this.val.set(copy.val.get());
        this.systemUnit = copy.systemUnit;
        this.factory = copy.factory;
    }

    public void setValue(String val, @Nullable SystemUnits systemUnit) {
        this.systemUnit = systemUnit;
        this.val.set(val);
    }

    /**
     * Fills defaults before use: a null value becomes "-1" in the current unit system, and a
     * missing factory is taken from the supplier, while an existing factory is kept.
     */
    public void check(Supplier<UnitFactory<U>> factory) {
        if (this.val.get() == null) {
            setValue("-1", Translator.unit());
        }
        if (this.factory == null) {
            this.factory = factory.get();
        }
    }

    /**
     * Converts the stored text into unit, keeping the significant digit count of the original
     * text. If no unit system was recorded, the text is taken as already given in unit,
     * round-tripped through a UnitValue and reformatted. Otherwise the UnitValue is built in the
     * recorded system. Nothing happens for "-1" or when the unit already matches.
     */
    public void convertUnit(SystemUnits unit) {
        String value = val.get();
        if (unit != this.systemUnit && !"-1".equals(value)) {
            int n = DecimalScientificFormat.getNumberOfSignificantDigits(value);
            U uv;
            if (this.systemUnit == null) {
                setValue(value, unit);
                uv = getUnitValue(unit);
                uv.setValue(uv.getValue(unit), unit);
            } else {
                uv = getUnitValue(this.systemUnit);
            }
            setValue(uv.getValue(unit, new DecimalScientificFormat(n)), unit);
        }
    }

    public void setFactory(@NotNull UnitFactory<U> factory) {
        this.factory = factory;
    }

    public String getValue() {
        return getValue(Translator.unit());
    }

    public String getValue(SystemUnits unit) {
        return getValueOrConvert(unit);
    }

    /**
     * A null unit falls back to the current global unit system. Throws NullPointerException if no
     * factory is set, so check or setFactory must run first.
     */
    private U getUnitValue(SystemUnits unit) {
        U value = Objects.requireNonNull(factory, "factory should not be null").createUnit();
        value.setValue(val.get(), unit == null ? Translator.unit() : unit);
        return value;
    }

    public U getUnitValue() {
        return getUnitValue(this.systemUnit);
    }

    /**
     * Returns the text converted to unit without storing it, with as many significant digits as
     * the stored text. Text with no recorded unit system, or already in unit, is returned
     * unchanged.
     */
    private String getValueOrConvert(SystemUnits unit) {
        String value = val.get();
        if ("-1".equals(value)) {
            return value;
        }
        if (unit != this.systemUnit && this.systemUnit != null) {
            U dim = getUnitValue(this.systemUnit);
            int n = DecimalScientificFormat.getNumberOfSignificantDigits(value);
            return dim.getValue(unit, new DecimalScientificFormat(n));
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StringUnit)) return false;
        StringUnit<?> that = (StringUnit<?>) o;
        // Values compare after commas are replaced by decimal points, so "1,5" and "1.5" in the
        // same unit system are equal; hashCode uses the same normalized text.
        return Objects.equals(decimalPointVal(), that.decimalPointVal()) && systemUnit == that.systemUnit;
    }

    @Override
    public int hashCode() {
        return Objects.hash(decimalPointVal(), systemUnit);
    }

    private String decimalPointVal() {
        return val.get().replace(',', '.');
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("'");
        sb.append(val.get()).append('\'');
        sb.append(" (").append(this.systemUnit);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Rewrites both text and unit system to match unit; a "-1" text stays "-1" but takes the new
     * unit system.
     */
    void convertIfDifferent(SystemUnits unit) {
        if (this.systemUnit != unit) {
            setValue(getValueOrConvert(unit), unit);
        }
    }

    /**
     * Removing before adding keeps repeated calls from registering the listener twice, and the
     * value is brought to the current unit system before the property is handed out.
     */
    public StringProperty textProperty() {
        Translator.unitProperty().removeListener(weakUnitListener);
        Translator.unitProperty().addListener(weakUnitListener);
        convertIfDifferent(Translator.unit());
        return this.val;
    }
}
