package de.syvalio.api.unit.interfaces;

import de.syvalio.api.unit.SystemUnits;

import java.text.NumberFormat;

/**
 * A quantity with a unit: it has names and a symbol, and shows its value in either unit system.
 */
public interface IUnit {

    /**
     * @param system the unit system
     * @return the unit symbol in that system, e.g. "kg/m³"
     */
    String getSymbol(SystemUnits system);

    /**
     * @param system the unit system
     * @return the translated name of the quantity in that system
     */
    String getLongName(SystemUnits system);

    /**
     * @param system the unit system
     * @return the translated short name of the quantity in that system
     */
    String getShortName(SystemUnits system);

    /**
     * @param target the unit system to convert to
     * @param format the format of the number
     * @return the value converted to the target system, formatted
     */
    String getValue(SystemUnits target, NumberFormat format);
}
