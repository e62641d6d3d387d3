/*
 * Fixed set of driving-rain cases by building height, each with two rain coefficients and a
 * translatable label. Callers keep the numeric id and map it back to a constant with getById. The
 * label comes from a translation key with height limits passed as arguments, rendered for the
 * requested unit system.
 */
package de.syvalio.db.data.coeff.ambi;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.gui.translation.Translator;
import de.syvalio.unit.Absorption;
import de.syvalio.unit.Dimension;
import de.syvalio.unit.Rain;

public enum DrivingRain {
    SHORT_BUILDING(0, new Absorption("0"), new Rain.Factor("0.07"),
            "DrivingRain.0",
            new Dimension.Feet("10")),

    TALL_BUILDING_LOWER(1, new Absorption("0"), new Rain.Factor("0.05"),
            "DrivingRain.1",
            new Dimension.Feet("10")),

    TALL_BUILDING_MIDDLE(2, new Absorption("0"), new Rain.Factor("0.1"),
            "DrivingRain.2",
            new Dimension.Feet("10"), new Dimension.Feet("20")),

    TALL_BUILDING_UPPER(3, new Absorption("0"), new Rain.Factor("0.2"),
            "DrivingRain.3",
            new Dimension.Feet("20"));
    /**
     * Explicit lookup key used by getById, independent of declaration order.
     */
    private final int id;
    private final Absorption r1;
    private final Rain.Factor r2;
    private final String translationKey;
    /**
     * Height limits supplied as arguments to the label text; TALL_BUILDING_MIDDLE passes two
     * bounds, the others one.
     */
    private final Dimension.Feet[] args;

    DrivingRain(int id, Absorption r1, Rain.Factor r2, String translationKey, Dimension.Feet... args) {
        this.id = id;
        this.r1 = r1;
        this.r2 = r2;
        this.translationKey = translationKey;
        this.args = args;
    }


    /**
     * The unit system is handed to the translator together with the heights, so the limits can be
     * shown in the caller's units.
     */
    public String getName(SystemUnits unit) {
        return Translator.translate(translationKey, unit, args);
    }

    public Absorption getR1() {
        return r1;
    }

    public Rain.Factor getR2() {
        return r2;
    }

    /**
     * Linear scan over the constants; an id outside 0 to 3 throws rather than returning null.
     */
    public static DrivingRain getById(int id) {
        for (DrivingRain drivingRain : values()) {
            if (drivingRain.id == id)
                return drivingRain;
        }

        throw new IllegalArgumentException("DrivingRain with id " + id + " not found");
    }

    public int getId() {
        return id;
    }
}
