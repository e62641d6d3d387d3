package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Quantities of heat.
 */
public final class Heat {

    private Heat() {
    }

    /**
     * Specific heat capacity: J/(kg·K) in SI, Btu/(lb·°F) in IP.
     */
    public static final class Capacity extends GuiUnitValue<Capacity> {

        private static final long serialVersionUID = 1L;
        private static final Quantity QUANTITY = Quantity.linear("J/kgK", "Btu/lb °F", 2.38845897e-4)
                .names("heatCapacity", "heatCapacity.short");

        /**
         * @param value the value in SI
         */
        public Capacity(final String value) {
            this(value, SystemUnits.SI);
        }

        public Capacity(final String value, final SystemUnits system) {
            super(QUANTITY, value, system);
        }
    }
}
