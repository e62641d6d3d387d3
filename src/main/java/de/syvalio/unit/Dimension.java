package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * A length, the thickness of a layer or material: m in SI, in in IP.
 */
public class Dimension extends GuiUnitValue<Dimension> {

    private static final long serialVersionUID = 1L;
    private static final Quantity QUANTITY = Quantity.linear("m", "in", 39.3700787)
            .names("thickness", "thickness.short");

    /**
     * @param value the value in SI
     */
    public Dimension(final String value) {
        this(value, SystemUnits.SI);
    }

    public Dimension(final String value, final SystemUnits system) {
        this(QUANTITY, value, system);
    }

    private Dimension(final Quantity quantity, final String value, final SystemUnits system) {
        super(quantity, value, system);
    }

    /**
     * A length shown in feet in IP, the height of a building: m in SI, ft in IP.
     */
    public static final class Feet extends Dimension {

        private static final long serialVersionUID = 1L;
        private static final Quantity QUANTITY = Quantity.linear("m", "ft", 3.28083990).names("height", "height.short");

        /**
         * @param value the value in SI
         */
        public Feet(final String value) {
            this(value, SystemUnits.SI);
        }

        public Feet(final String value, final SystemUnits system) {
            super(QUANTITY, value, system);
        }
    }

    /**
     * A thickness shown in inches in IP: m in SI, in in IP.
     */
    public static final class Inch extends Dimension {

        private static final long serialVersionUID = 1L;

        /**
         * @param value the value in SI
         */
        public Inch(final String value) {
            super(value);
        }

        public Inch(final String value, final SystemUnits system) {
            super(value, system);
        }
    }
}
