/*
 * One layer of a construction: the material it uses, referenced by database id and name, plus its
 * thickness, display colour and an internal id.
 */
package de.syvalio.db;

import de.syvalio.db.global.DbId;
import de.syvalio.gui.validator.Validatable;
import de.syvalio.unit.Dimension;

import java.awt.Color;
import java.util.Optional;

public interface ILayer extends Validatable {

  DbId getMatDbId();

  void setMatDbId(DbId matDbId);

  String getMatName();

  void setMatName(String matName);

  Dimension getThickness();

  void setThickness(String thickness);

  void setThickness(Dimension thickness);

  Color getColor();

  void setColor(Color color);

  int getInternalId();

  /**
   * May be empty, so callers have to handle the case with no construction.
   */
  Optional<IConstruction> getConstruction();

}
