package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Specific enthalpy, which may be negative: J/kg in SI, Btu/lb in IP.
 */
public final class SpecificEnthalpy extends GuiUnitValue<SpecificEnthalpy> {

    private static final long serialVersionUID = 1L;
    private static final Quantity QUANTITY = Quantity.linear("J/kg", "Btu/lb", 4.29922614e-4).signed()
            .names("enthalpy", "enthalpy.short");

    /**
     * @param value the value in SI
     */
    public SpecificEnthalpy(final String value) {
        this(value, SystemUnits.SI);
    }

    public SpecificEnthalpy(final String value, final SystemUnits system) {
        super(QUANTITY, value, system);
    }
}
