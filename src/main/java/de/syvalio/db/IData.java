/*
 * Common identity for stored records: numeric id, database id, name and info text, the last two
 * also as JavaFX properties, plus validation.
 */
package de.syvalio.db;

import de.syvalio.db.global.DbId;
import de.syvalio.gui.validator.Validatable;

import javafx.beans.property.StringProperty;

public interface IData extends Validatable {

  int getId();

  void setId(int id);

  DbId getDbId();

  void setDbId(DbId dbId);

  String getName();

  void setName(String name);

  StringProperty nameProperty();

  String getInfoText();

  void setInfoText(String text);

  StringProperty infoTextProperty();

}
