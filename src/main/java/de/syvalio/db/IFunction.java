/*
 * A tabulated function held as a list of x/y Item points with unit-typed axes; it can also copy
 * another function, convert units, check itself and build new points through createItem.
 */
package de.syvalio.db;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.db.data.Item;
import de.syvalio.unit.Porosity;

import java.util.List;

public interface IFunction<XUnit extends UnitValue, YUnit extends UnitValue> extends List<Item<XUnit, YUnit>> {

  Boolean isGenerated();

  void setGenerated(Boolean isGenerated);

  void assign(IFunction<XUnit, YUnit> function);

  void assign(IFunction<XUnit, YUnit> function, Porosity limit);

  void convertUnit(SystemUnits system);

  void check();

  Item<XUnit, YUnit> createItem();

  /**
   * Assumes SI values and returns this, so calls chain, e.g. f.addItem(x1, y1).addItem(x2, y2)
   * appends two points.
   */
  default IFunction<XUnit, YUnit> addItem(XUnit x, YUnit y) {
    return addItem(x, y, SystemUnits.SI);
  }

  // unit is the system of given x and y values
  default IFunction<XUnit, YUnit> addItem(XUnit x, YUnit y, SystemUnits unit) {
    final Item<XUnit, YUnit> item = createItem();
    item.setX(x, unit);
    item.setY(y, unit);
    add(item);
    return this;
  }

}
