/*
 * Builds the seven hygrothermal function objects, each from the item factory of its axes and the
 * HygrothermalFunction id it carries, and adds helpers for the first point of the two thermal
 * conductivity functions. createFunction1 to createFunction7 all go through create, so every new
 * function gets its factory and its id before it is returned. The createFirst methods make a point
 * with createItem, and setFirstItem puts such a point into a function, either replacing the point
 * at the same x or inserting it where it keeps the x values rising.
 */
package de.syvalio.db.data;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.db.global.Global;
import de.syvalio.db.global.HygrothermalFunction;
import de.syvalio.unit.Conductivity;
import de.syvalio.unit.Humidity;
import de.syvalio.unit.LiquidTransportCoefficient;
import de.syvalio.unit.Permeability;
import de.syvalio.unit.SpecificEnthalpy;
import de.syvalio.unit.Temperature;
import de.syvalio.unit.Water;

/**
 * Creates the seven hygrothermal functions of a material, the counterpart of {@link ScalarFactory}.
 */
public final class Functions {

  private Functions() {
  }

  public static Function<Humidity.Relative, Water.Content> createFunction1() {
    return create(ItemFactory.moistureStorageFunctionItemFactory, HygrothermalFunction.MOISTURE_STORAGE);
  }

  /**
   * Functions 2 and 3 share one item factory, since both map water content to a liquid transport
   * coefficient; only the id tells them apart.
   */
  public static Function<Water.Content, LiquidTransportCoefficient> createFunction2() {
    return create(ItemFactory.liquidTransportFunctionItemFactory, HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_SUCTION);
  }

  public static Function<Water.Content, LiquidTransportCoefficient> createFunction3() {
    return create(ItemFactory.liquidTransportFunctionItemFactory, HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION);
  }

  public static Function<Water.Content, Conductivity> createFunction4() {
    return create(ItemFactory.heatConductivityMoistureFactory, HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT);
  }

  public static Function<Humidity.Relative, Permeability> createFunction5() {
    return create(ItemFactory.diffusionResistanceMoistureFactory, HygrothermalFunction.WATER_VAPOUR_DIFFUSION_RESISTANCE_FACTOR);
  }

  public static Function<Temperature, Conductivity> createFunction6() {
    return create(ItemFactory.heatConductivityTemperatureFactory, HygrothermalFunction.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT);
  }

  public static Function<Temperature, SpecificEnthalpy> createFunction7() {
    return create(ItemFactory.enthalpyTemperatureFactory, HygrothermalFunction.ENTHALPY);
  }

  private static <X extends UnitValue, Y extends UnitValue> Function<X, Y> create(final ItemFactory<X, Y> factory,
      final HygrothermalFunction id) {
    final Function<X, Y> function = new Function<>(factory);
    function.setId(id);
    return function;
  }

  /**
   * @return the point of the dry material (w = 0, λ dry) of the moisture dependent thermal conductivity
   */
  public static Item<Water.Content, Conductivity> createFirstWaermeLeitFeucht(final Function<Water.Content, Conductivity> function,
      final Conductivity dryConductivity) {
    return createItem(function, new Water.Content("0"), dryConductivity);
  }

  /**
   * @return the reference point (10 °C, λ dry) of the temperature dependent thermal conductivity
   */
  public static Item<Temperature, Conductivity> createFirstWaermeLeitTemp(final Function<Temperature, Conductivity> function,
      final Conductivity dryConductivity) {
    return createItem(function, new Temperature("10"), dryConductivity);
  }

  private static <X extends UnitValue> Item<X, Conductivity> createItem(final Function<X, Conductivity> function, final X x,
      final Conductivity dryConductivity) {
    final Item<X, Conductivity> item = function.createItem();
    // x and y are set with SystemUnits.SI because Item.setX and setY store the SI text of the
    // values, so the point keeps both numbers unconverted.
    item.setX(x, SystemUnits.SI);
    item.setY(dryConductivity, SystemUnits.SI);
    return item;
  }

  /**
   * Replaces the point with the same x by the given one; without such a point it is inserted so that x keeps rising.
   */
  public static <X extends UnitValue, Y extends UnitValue> void setFirstItem(final Function<X, Y> function, final Item<X, Y> item) {
    // The search compares SI values so that points entered in different unit systems line up. It
    // walks past each point whose x is below x and not equal to it under Global.compareDouble, so
    // it stops at the first point at or above x, which assumes the points rise in x. Example:
    // points at 0, 0.5 and 1 and an item at 0.8 stop the walk at index 2; an empty function gives
    // index 0.
    final double x = item.getX(SystemUnits.SI);
    int index = 0;
    while (index < function.size() && function.get(index).getX(SystemUnits.SI) < x
        && !Global.compareDouble(function.get(index).getX(SystemUnits.SI), x)) {
      index++;
    }
    // A point at the stop index that compareDouble counts as equal is replaced, which keeps one
    // point per x; otherwise the item goes in before that point, or at the end when the walk
    // passed all points.
    if (index < function.size() && Global.compareDouble(function.get(index).getX(SystemUnits.SI), x)) {
      function.set(index, item);
    } else {
      function.add(index, item);
    }
  }
}
