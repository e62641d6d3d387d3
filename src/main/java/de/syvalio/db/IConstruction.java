/*
 * Contract for a stored construction: a list of layers with insertion and change timestamps, each
 * timestamp also exposed as a JavaFX property for binding.
 */
package de.syvalio.db;

import de.syvalio.db.data.ConstructionData;

import java.time.Instant;
import java.util.List;

import javafx.beans.property.ObjectProperty;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB cannot bind an interface directly, so ConstructionData.Adapter maps it to a concrete type.
 */
@XmlJavaTypeAdapter(ConstructionData.Adapter.class)
public interface IConstruction extends IData {

  /**
   * One instance, created when the interface is initialised and shared by every caller.
   */
  IConstruction EMPTY_DATA = new ConstructionData();

  List<ILayer> getLayer();

  void setLayer(List<ILayer> layer);

  void setConstruction(IConstruction constructionData);

  Instant getInsertionDate();

  void setInsertionDate(Instant date);

  ObjectProperty<Instant> insertionDateProperty();

  Instant getDateOfChange();

  void setDateOfChange(Instant date);

  ObjectProperty<Instant> dateOfChangeProperty();

}
