package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Temperature, which may be negative: °C in SI, °F in IP (°F = °C · 1.8 + 32).
 */
public final class Temperature extends GuiUnitValue<Temperature> {

    private static final long serialVersionUID = 1L;
    private static final Quantity QUANTITY = Quantity.affine("°C", "°F", 1.8, 32)
            .names("temperature", "temperature.short");

    /**
     * @param value the value in SI
     */
    public Temperature(final String value) {
        this(value, SystemUnits.SI);
    }

    public Temperature(final String value, final SystemUnits system) {
        super(QUANTITY, value, system);
    }
}
