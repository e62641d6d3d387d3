package de.syvalio.unit;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Water vapour diffusion: in SI the resistance factor μ (dimensionless), in IP the vapour permeability in perm·in. The
 * two are reciprocal: perm·in = δ<sub>air</sub> / μ / 1.45322·10<sup>-12</sup>, with δ<sub>air</sub> =
 * 2·10<sup>-10</sup> kg/(m·s·Pa).
 */
public final class Permeability extends GuiUnitValue<Permeability> {

    private static final long serialVersionUID = 1L;
    private static final Quantity QUANTITY = Quantity.reciprocal("-", "perm in", 137.625411)
            .names("waterVapourDiffusionResistanceFactor", "mue").ipNames("permeability.ip", "permeability.ip.short");

    /**
     * @param value the value in SI
     */
    public Permeability(final String value) {
        this(value, SystemUnits.SI);
    }

    public Permeability(final String value, final SystemUnits system) {
        super(QUANTITY, value, system);
    }
}
