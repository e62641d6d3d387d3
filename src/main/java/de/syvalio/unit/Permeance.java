package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Water vapour diffusion of a surface: in SI the diffusion-equivalent air layer thickness sd in m, in IP the permeance
 * in perm. The two are reciprocal: perm = δ<sub>air</sub> / sd / 5.72135·10<sup>-11</sup>, with δ<sub>air</sub> =
 * 2·10<sup>-10</sup> kg/(m·s·Pa); sd = 0 is an infinite permeance.
 */
public final class Permeance extends GuiUnitValue<Permeance> {

    private static final long serialVersionUID = 1L;
    private static final Quantity QUANTITY = Quantity.reciprocal("m", "perm", 3.49567847)
            .names("sdValue", "sdValue.short")
            .ipNames("permeance", "permeance.short");

    /**
     * @param value the value in SI
     */
    public Permeance(final String value) {
        this(value, SystemUnits.SI);
    }

    public Permeance(final String value, final SystemUnits system) {
        super(QUANTITY, value, system);
    }
}
