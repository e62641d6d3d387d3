package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Quantities of humidity.
 */
public final class Humidity {

    private Humidity() {
    }

    /**
     * Relative humidity as a fraction from 0 to 1, dimensionless.
     */
    public static final class Relative extends GuiUnitValue<Relative> {

        private static final long serialVersionUID = 1L;
        private static final Quantity QUANTITY = Quantity.linear("-", "-", 1)
                .names("relativeHumidity", "relativeHumidity.short");

        /**
         * @param value the value in SI
         */
        public Relative(final String value) {
            this(value, SystemUnits.SI);
        }

        public Relative(final String value, final SystemUnits system) {
            super(QUANTITY, value, system);
        }
    }
}
