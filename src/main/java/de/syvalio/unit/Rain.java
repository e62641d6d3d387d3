package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Quantities of driving rain.
 */
public final class Rain {

    private Rain() {
    }

    /**
     * Driving-rain coefficient R2: s/m in SI, s/ft in IP.
     */
    public static final class Factor extends GuiUnitValue<Factor> {

        private static final long serialVersionUID = 1L;
        private static final Quantity QUANTITY = Quantity.linear("s/m", "s/ft", 0.3048)
                .names("drivingRainCoefficient", "drivingRainCoefficient.short");

        /**
         * @param value the value in SI
         */
        public Factor(final String value) {
            this(value, SystemUnits.SI);
        }

        public Factor(final String value, final SystemUnits system) {
            super(QUANTITY, value, system);
        }
    }
}
