/*
 * Unit-aware access to one x/y point: each axis can be read as a number or as text and set from a
 * typed value against an explicit SystemUnits; the defaults use Translator.unit().
 */
package de.syvalio.db;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.gui.translation.Translator;

public interface IValue<XUnit extends UnitValue, YUnit extends UnitValue> {

  // X and Y get and set Value of the actual Unit

  default double getX() {
    // The result depends on the unit system current at call time; IFunction.addItem avoids this by
    // passing SI explicitly.
    return getX(Translator.unit());
  }

  double getX(SystemUnits unit);

  default String getXValue() {
    return getXValue(Translator.unit());
  }

  String getXValue(SystemUnits unit);

  default void setX(XUnit x) {
    setX(x, Translator.unit());
  }

  void setX(XUnit x, SystemUnits unit);

  default double getY() {
    return getY(Translator.unit());
  }

  double getY(SystemUnits unit);

  default String getYValue() {
    return getYValue(Translator.unit());
  }

  String getYValue(SystemUnits unit);

  default void setY(YUnit y) {
    setY(y, Translator.unit());
  }

  void setY(YUnit y, SystemUnits unit);

}
