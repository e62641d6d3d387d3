package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Thermal conductivity λ: W/(m·K) in SI, Btu·in/(h·ft²·°F) in IP.
 */
public final class Conductivity extends GuiUnitValue<Conductivity> {

    private static final long serialVersionUID = 1L;
    private static final Quantity QUANTITY = Quantity.linear("W/mK", "Btu in/h ft² °F", 6.93347180)
            .names("thermalConductivity", "thermalConductivity.short");

    /**
     * @param value the value in SI
     */
    public Conductivity(final String value) {
        this(value, SystemUnits.SI);
    }

    public Conductivity(final String value, final SystemUnits system) {
        super(QUANTITY, value, system);
    }

    /**
     * Moisture-dependent supplement of the thermal conductivity: %/M.-% in both systems.
     */
    public static final class Supplement extends GuiUnitValue<Supplement> {

        private static final long serialVersionUID = 1L;
        private static final Quantity QUANTITY = Quantity.linear("%/M.-%", "%/M.-%", 1)
                .names("thermCondSuppl.moistureDependent", "thermCondSuppl.moistureDependent.short");

        /**
         * @param value the value in SI
         */
        public Supplement(final String value) {
            this(value, SystemUnits.SI);
        }

        public Supplement(final String value, final SystemUnits system) {
            super(QUANTITY, value, system);
        }

        /**
         * Temperature-dependent supplement of the thermal conductivity: W/(m·K²) in SI, Btu·in/(h·ft²·°F²) in IP.
         */
        public static final class Thermal extends GuiUnitValue<Thermal> {

            private static final long serialVersionUID = 1L;
            private static final Quantity QUANTITY = Quantity.linear("W/mK²", "Btu in/h ft² °F²", 3.85192878)
                    .names("thermCondSuppl.temperatureDependent", "thermCondSuppl.temperatureDependent.short");

            /**
             * @param value the value in SI
             */
            public Thermal(final String value) {
                this(value, SystemUnits.SI);
            }

            public Thermal(final String value, final SystemUnits system) {
                super(QUANTITY, value, system);
            }
        }
    }
}
