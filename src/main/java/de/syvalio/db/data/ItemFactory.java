/*
 * Pairs two unit factories, one for the x axis and one for the y axis, into the factory that a
 * function's points use to create their unit values. The constants cover the six axis pairs of the
 * seven hygrothermal functions, and of builds each one by passing createXUnit and createYUnit on
 * to the given unit factories at every call.
 */
package de.syvalio.db.data;

import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.unit.Conductivity;
import de.syvalio.unit.Humidity;
import de.syvalio.unit.LiquidTransportCoefficient;
import de.syvalio.unit.Permeability;
import de.syvalio.unit.SpecificEnthalpy;
import de.syvalio.unit.Temperature;
import de.syvalio.unit.Water;

import java.io.Serializable;

/**
 * Creates the unit values of the two axes of a function.
 */
public interface ItemFactory<X extends UnitValue, Y extends UnitValue> extends Serializable {

  ItemFactory<Humidity.Relative, Water.Content> moistureStorageFunctionItemFactory =
      of(UnitFactory.relativeHumidityFactory, UnitFactory.waterContentFactory);
  /**
   * This one factory serves both the suction and the redistribution function, which have the same
   * axes.
   */
  ItemFactory<Water.Content, LiquidTransportCoefficient> liquidTransportFunctionItemFactory =
      of(UnitFactory.waterContentFactory, UnitFactory.liquidTransportCoefficientFactory);
  ItemFactory<Water.Content, Conductivity> heatConductivityMoistureFactory =
      of(UnitFactory.waterContentFactory, UnitFactory.conductivityFactory);
  ItemFactory<Humidity.Relative, Permeability> diffusionResistanceMoistureFactory =
      of(UnitFactory.relativeHumidityFactory, UnitFactory.permeabilityFactory);
  ItemFactory<Temperature, Conductivity> heatConductivityTemperatureFactory =
      of(UnitFactory.temperatureFactory, UnitFactory.conductivityFactory);
  ItemFactory<Temperature, SpecificEnthalpy> enthalpyTemperatureFactory =
      of(UnitFactory.temperatureFactory, UnitFactory.specificEnthalpyFactory);

  X createXUnit();

  Y createYUnit();

  static <X extends UnitValue, Y extends UnitValue> ItemFactory<X, Y> of(final UnitFactory<X> x, final UnitFactory<Y> y) {
    // Each call goes straight to the captured unit factory, so what it returns is whatever that
    // factory creates.
    return new ItemFactory<>() {
      private static final long serialVersionUID = 1L;

      @Override
      public X createXUnit() {
        return x.createUnit();
      }

      @Override
      public Y createYUnit() {
        return y.createUnit();
      }
    };
  }
}
