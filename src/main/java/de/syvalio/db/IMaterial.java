/*
 * Contract for a material record: scalar properties such as density, porosity, heat capacity,
 * conductivity and diffusion resistance, moisture- and temperature-dependent functions, lock and
 * product details, timestamps and a colour. Many scalars are reachable three ways: as a typed
 * Scalar, as a JavaFX StringProperty for binding and through a String setter. A material can also
 * be written and read with save and load, converted to another unit system and checked.
 */
package de.syvalio.db;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.data.Function;
import de.syvalio.db.data.LayerWidths;
import de.syvalio.db.data.MaterialData;
import de.syvalio.db.data.Scalar;
import de.syvalio.db.data.Scalars;
import de.syvalio.unit.Conductivity;
import de.syvalio.unit.Density;
import de.syvalio.unit.Dimension;
import de.syvalio.unit.Heat;
import de.syvalio.unit.Humidity;
import de.syvalio.unit.LiquidTransportCoefficient;
import de.syvalio.unit.Permeability;
import de.syvalio.unit.Porosity;
import de.syvalio.unit.SpecificEnthalpy;
import de.syvalio.unit.Temperature;
import de.syvalio.unit.Water;

import java.awt.Color;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Instant;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The adapter lets JAXB bind this interface through MaterialData.
 */
@XmlJavaTypeAdapter(MaterialData.Adapter.class)
public interface IMaterial extends IData {

  /**
   * A single MaterialData instance created when the interface is initialised and shared by every
   * caller that refers to it.
   */
  IMaterial EMPTY_DATA = new MaterialData();

  Scalar<Density> getDensity();

  StringProperty densityProperty();

  Scalar<Porosity> getPorosity();

  StringProperty porosityProperty();

  Scalar<Heat.Capacity> getHeatCapacity();

  StringProperty heatCapacityProperty();

  Scalar<Conductivity> getHeatConductivity();

  StringProperty heatConductivityProperty();

  Scalar<Permeability> getDiffusionResistance();

  StringProperty diffusionResistanceProperty();

  /**
   * Besides getId from IData, the id is also exposed as a JavaFX IntegerProperty.
   */
  IntegerProperty idProperty();

  /**
   * Thickness has a typed Scalar view and a text form through getThickness, setThickness and
   * thicknessProperty.
   */
  Scalar<Dimension> getThicknessValue();

  String getThickness();

  void setThickness(String thickness);

  StringProperty thicknessProperty();

  Boolean getIsLocked();

  void setIsLocked(Boolean isLocked);

  BooleanProperty lockedProperty();

  Scalars getScalars();

  void setScalars(Scalars scalars);

  LayerWidths getWidths();

  void setWidths(LayerWidths val);

  int getManufacturerNr();

  void setManufacturerNr(int val);

  Boolean getIsProduct();

  void setIsProduct(Boolean val);

  String getProductInfo();

  void setProductInfo(String val);

  StringProperty productInfoProperty();

  Instant getInsertionDate();

  void setInsertionDate(Instant date);

  ObjectProperty<Instant> insertionDateProperty();

  Instant getDateOfChange();

  void setDateOfChange(Instant date);

  ObjectProperty<Instant> dateOfChangeProperty();

  /**
   * Each dependent property is a Function keyed by its x quantity, e.g. moisture storage maps
   * relative humidity to water content.
   */
  Function<Humidity.Relative, Water.Content> getMoistureStorageFunction();

  Function<Water.Content, LiquidTransportCoefficient> getLiquidTransportSuction();

  Function<Water.Content, LiquidTransportCoefficient> getLiquidTransportRedistribution();

  Function<Water.Content, Conductivity> getHeatConductivityMoistureDependent();

  Function<Humidity.Relative, Permeability> getDiffusionResistanceMoistureDependent();

  Function<Temperature, Conductivity> getHeatConductivityTemperatureDependent();

  Function<Temperature, SpecificEnthalpy> getEnthalpyTemperatureDependent();

  Scalar<Water.Content> getReferenceWaterContent();

  Scalar<Water.Content> getFreeWaterSaturation();

  Scalar<Water.AbsorptionCoefficient> getWaterAbsorptionCoefficient();

  Scalar<Conductivity.Supplement> getThermalConductivitySupplementMoisture();

  Scalar<Conductivity.Supplement.Thermal> getThermalConductivitySupplementTemperature();

  Scalar<Water.Content> getTypicalWaterContent();

  StringProperty typicalWaterContentProperty();

  Scalar<Conductivity> getThermalConductivityDesignValue();

  StringProperty thermalConductivityDesignValueProperty();

  Color getColor();

  void setColor(Color color);

  ObjectProperty<Color> colorProperty();

  /**
   * Declares no checked exception, so a stream failure can reach the caller only through the
   * boolean result or an unchecked exception.
   */
  boolean save(OutputStream ostream);

  boolean load(InputStream istream);

  void convertUnit(SystemUnits unit);

  /**
   * Unlike IFunction.check, this declares Exception, so callers must catch it or pass it on.
   */
  void check() throws Exception;

  /**
   * Scalar setters take the value as text rather than as a typed unit value.
   */
  void setDensity(String val);

  void setThermalConductivityDesignValue(String val);

  void setTypicalWaterContent(String val);

  void setThermalConductivitySupplementTemperature(String val);

  void setThermalConductivitySupplementMoisture(String val);

  void setWaterAbsorptionCoefficient(String val);

  void setFreeWaterSaturation(String val);

  void setReferenceWaterContent(String val);

  void setDiffusionResistance(String val);

  void setHeatConductivity(String val);

  void setHeatCapacity(String val);

  void setPorosity(String val);

  void setMaterial(IMaterial data);
}
