package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Porosity, a volume fraction: m³/m³ in SI, ft³/ft³ in IP.
 */
public final class Porosity extends GuiUnitValue<Porosity> {

    private static final long serialVersionUID = 1L;
    private static final Quantity QUANTITY = Quantity.linear("m³/m³", "ft³/ft³", 1).names("porosity", "porosity.short");

    /**
     * @param value the value in SI
     */
    public Porosity(final String value) {
        this(value, SystemUnits.SI);
    }

    public Porosity(final String value, final SystemUnits system) {
        super(QUANTITY, value, system);
    }
}
