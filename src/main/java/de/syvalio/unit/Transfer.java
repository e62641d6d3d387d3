package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Quantities of transfer at surfaces.
 */
public final class Transfer {

    private Transfer() {
    }

    /**
     * Quantities of heat transfer at surfaces.
     */
    public static final class Heat {

        private Heat() {
        }

        /**
         * Surface heat transfer coefficient α: W/(m²·K) in SI, Btu/(h·ft²·°F) in IP.
         */
        public static final class Coefficient extends GuiUnitValue<Coefficient> {

            private static final long serialVersionUID = 1L;
            private static final Quantity QUANTITY = Quantity.linear("W/m²K", "Btu/h ft² °F", 0.176110184)
                    .names("heatTransferCoefficient", "heatTransferCoefficient.short");

            /**
             * @param value the value in SI
             */
            public Coefficient(final String value) {
                this(value, SystemUnits.SI);
            }

            public Coefficient(final String value, final SystemUnits system) {
                super(QUANTITY, value, system);
            }
        }

        /**
         * Thermal resistance of a surface or coating: m²·K/W in SI, h·ft²·°F/Btu in IP.
         */
        public static final class Resistance extends GuiUnitValue<Resistance> {

            private static final long serialVersionUID = 1L;
            private static final Quantity QUANTITY = Quantity.linear("m²K/W", "h ft² °F/Btu", 5.67826334)
                    .names("heatTransferResistance", "heatTransferResistance.short");

            /**
             * @param value the value in SI
             */
            public Resistance(final String value) {
                this(value, SystemUnits.SI);
            }

            public Resistance(final String value, final SystemUnits system) {
                super(QUANTITY, value, system);
            }
        }
    }
}
