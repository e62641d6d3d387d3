package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Quantities of liquid water.
 */
public final class Water {

    private Water() {
    }

    /**
     * Moisture content: kg/m³ in SI, lb/ft³ in IP.
     */
    public static final class Content extends GuiUnitValue<Content> {

        private static final long serialVersionUID = 1L;
        private static final Quantity QUANTITY = Quantity.linear("kg/m³", "lb/ft³", 0.0624279606)
                .names("waterContent", "waterContent.short");

        /**
         * @param value the value in SI
         */
        public Content(final String value) {
            this(value, SystemUnits.SI);
        }

        public Content(final String value, final SystemUnits system) {
            super(QUANTITY, value, system);
        }
    }

    /**
     * Water absorption coefficient A: kg/(m²·s<sup>0.5</sup>) in SI, lb/(ft²·h<sup>0.5</sup>) in IP.
     */
    public static final class AbsorptionCoefficient extends GuiUnitValue<AbsorptionCoefficient> {

        private static final long serialVersionUID = 1L;
        private static final Quantity QUANTITY = Quantity.linear("kg/m²s^0.5", "lb/ft²h^0.5", 12.2889686)
                .names("waterAbsorptionCoefficient", "waterAbsorptionCoefficient.short");

        /**
         * @param value the value in SI
         */
        public AbsorptionCoefficient(final String value) {
            this(value, SystemUnits.SI);
        }

        public AbsorptionCoefficient(final String value, final SystemUnits system) {
            super(QUANTITY, value, system);
        }
    }
}
