package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Bulk density: kg/m³ in SI, lb/ft³ in IP.
 */
public final class Density extends GuiUnitValue<Density> {

    private static final long serialVersionUID = 1L;
    private static final Quantity QUANTITY = Quantity.linear("kg/m³", "lb/ft³", 0.0624279606)
            .names("density", "density.short");

    /**
     * @param value the value in SI
     */
    public Density(final String value) {
        this(value, SystemUnits.SI);
    }

    public Density(final String value, final SystemUnits system) {
        super(QUANTITY, value, system);
    }
}
