/*
 * Groups the drying quantities; its one member is a dimensionless factor that keeps the same
 * number in SI and IP.
 */
package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Quantities of drying.
 */
public final class Drying {

    private Drying() {
    }

    /**
     * Drying factor, dimensionless.
     */
    public static final class Factor extends GuiUnitValue<Factor> {

        private static final long serialVersionUID = 1L;
        /**
         * Factor 1 with no offset leaves the number unchanged between systems, so 0.3 stays 0.3;
         * as the quantity is unsigned, -1 reads as empty.
         */
        private static final Quantity QUANTITY = Quantity.linear("-", "-", 1)
                .names("dryingFactor", "dryingFactor.short");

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
