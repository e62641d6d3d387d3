package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * A dimensionless fraction from 0 to 1: short-wave absorptivity, long-wave emissivity, ground reflectivity or the
 * driving-rain coefficient R1.
 */
public final class Absorption extends GuiUnitValue<Absorption> {

    private static final long serialVersionUID = 1L;
    private static final Quantity QUANTITY = Quantity.linear("-", "-", 1).names("absorption", "absorption.short");

    /**
     * @param value the value in SI
     */
    public Absorption(final String value) {
        this(value, SystemUnits.SI);
    }

    public Absorption(final String value, final SystemUnits system) {
        super(QUANTITY, value, system);
    }
}
