/*
 * Provides ready-made factories, one per physical quantity, each creating a fresh UnitValue that
 * holds the text "-1" in the unit system current at call time. StringUnit calls createUnit and
 * then writes its own value and unit into the result, so the initial "-1" only matters until that
 * call. Because the interface extends Serializable, every constant here, including those written
 * as lambdas, is serializable.
 */
package de.syvalio.db.data;

import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.gui.translation.Translator;
import de.syvalio.unit.Conductivity;
import de.syvalio.unit.Density;
import de.syvalio.unit.Dimension;
import de.syvalio.unit.Drying;
import de.syvalio.unit.Heat;
import de.syvalio.unit.Humidity;
import de.syvalio.unit.LiquidTransportCoefficient;
import de.syvalio.unit.Permeability;
import de.syvalio.unit.Porosity;
import de.syvalio.unit.SpecificEnthalpy;
import de.syvalio.unit.Temperature;
import de.syvalio.unit.Water;

import java.io.Serializable;

public interface UnitFactory<Unit extends UnitValue> extends Serializable {

    /**
     * Translator.unit() is read on every createUnit call, not when the constant is initialised, so
     * later changes to the global unit system apply to units created afterwards.
     */
    UnitFactory<Density> densityFactory = new UnitFactory<>() {
        @Override
        public Density createUnit() {
            return new Density("-1", Translator.unit());
        }
    };

    UnitFactory<Water.Content> waterContentFactory = new UnitFactory<Water.Content>() {
        @Override
        public Water.Content createUnit() {
            return new Water.Content("-1", Translator.unit());
        }
    };
    UnitFactory<Porosity> porosityFactory = new UnitFactory<Porosity>() {
        @Override
        public Porosity createUnit() {
            return new Porosity("-1", Translator.unit());
        }
    };
    UnitFactory<Heat.Capacity> heatCapacityFactory = new UnitFactory<Heat.Capacity>() {
        @Override
        public Heat.Capacity createUnit() {
            return new Heat.Capacity("-1", Translator.unit());
        }
    };
    UnitFactory<Conductivity> conductivityFactory = new UnitFactory<Conductivity>() {
        @Override
        public Conductivity createUnit() {
            return new Conductivity("-1", Translator.unit());
        }
    };
    UnitFactory<Permeability> permeabilityFactory = new UnitFactory<>() {
        @Override
        public Permeability createUnit() {
            return new Permeability("-1", Translator.unit());
        }
    };
    UnitFactory<Water.AbsorptionCoefficient> absorptionFactory = new UnitFactory<>() {
        @Override
        public Water.AbsorptionCoefficient createUnit() {
            return new Water.AbsorptionCoefficient("-1", Translator.unit());
        }
    };

    UnitFactory<Drying.Factor> dryingFactorFactory = new UnitFactory<Drying.Factor>() {
        @Override
        public Drying.Factor createUnit() {
            return new Drying.Factor("-1", Translator.unit());
        }
    };

    /**
     * Moisture and thermal conductivity supplements are separate types with separate factories; a
     * StringUnit must be given the one matching its type parameter.
     */
    UnitFactory<Conductivity.Supplement> conductivitySupplementMoistureFactory = new UnitFactory<Conductivity.Supplement>() {
        @Override
        public Conductivity.Supplement createUnit() {
            return new Conductivity.Supplement("-1", Translator.unit());
        }
    };

    UnitFactory<Conductivity.Supplement.Thermal> conductivitySupplementThermalFactory = new UnitFactory<Conductivity.Supplement.Thermal>() {
        @Override
        public Conductivity.Supplement.Thermal createUnit() {
            return new Conductivity.Supplement.Thermal("-1", Translator.unit());
        }
    };

    UnitFactory<Humidity.Relative> relativeHumidityFactory = new UnitFactory<Humidity.Relative>() {
        @Override
        public Humidity.Relative createUnit() {
            return new Humidity.Relative("-1", Translator.unit());
        }
    };

    UnitFactory<Dimension> dimensionFactory = new UnitFactory<Dimension>() {
        @Override
        public Dimension createUnit() {
            return new Dimension("-1", Translator.unit());
        }
    };

    /**
     * The interface has a single abstract method, so a lambda can implement it; the last three
     * factories do so and behave like the anonymous classes above.
     */
    UnitFactory<Temperature> temperatureFactory = () -> new Temperature("-1", Translator.unit());

    UnitFactory<LiquidTransportCoefficient> liquidTransportCoefficientFactory = () -> new LiquidTransportCoefficient("-1", Translator.unit());

    UnitFactory<SpecificEnthalpy> specificEnthalpyFactory = () -> new SpecificEnthalpy("-1", Translator.unit());

    /**
     * Every factory here returns a new instance per call. StringUnit writes its value into the
     * result and hands it out, so sharing one instance would let callers see each other's values.
     */
    Unit createUnit();
}
