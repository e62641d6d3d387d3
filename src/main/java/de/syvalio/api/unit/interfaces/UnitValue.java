package de.syvalio.api.unit.interfaces;

import de.syvalio.api.unit.SystemUnits;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 * A value of a quantity, held with the unit system it was given in. The text "-1" is the empty value: it passes every
 * conversion unchanged.
 */
public interface UnitValue extends IUnit, Serializable {

    /**
     * @param target the unit system to convert to
     * @return the value converted to the target system
     */
    Double getValue(SystemUnits target);

    /**
     * @param value  the value as text, '.' or ',' as decimal mark
     * @param system the unit system the value is given in
     */
    void setValue(String value, SystemUnits system);

    /**
     * @param value  the value
     * @param system the unit system the value is given in
     */
    void setValue(Number value, SystemUnits system);

    /**
     * Sets the value and returns it converted.
     *
     * @return the value converted to {@code to}, formatted
     */
    default String setAndGet(final String value, final SystemUnits from, final SystemUnits to, final NumberFormat format) {
        setValue(value, from);
        return getValue(to, format);
    }
}
