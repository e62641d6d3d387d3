package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Liquid transport coefficient (suction or redistribution): m²/s in SI, ft²/h in IP.
 */
public final class LiquidTransportCoefficient extends GuiUnitValue<LiquidTransportCoefficient> {

    private static final long serialVersionUID = 1L;
    private static final Quantity QUANTITY = Quantity.linear("m²/s", "ft²/h", 38750.0775)
            .names("liquidTransportCoefficient", "liquidTransportCoefficient.short");

    /**
     * @param value the value in SI
     */
    public LiquidTransportCoefficient(final String value) {
        this(value, SystemUnits.SI);
    }

    public LiquidTransportCoefficient(final String value, final SystemUnits system) {
        super(QUANTITY, value, system);
    }
}
