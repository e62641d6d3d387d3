/*
 * Static factory for Scalar with a fixed id for each material property. Each create method builds
 * the Scalar through its checked constructor, so the id and unit factory must agree, then sets a
 * localized name and unit symbol. The name comes from a Prop long name or a translation key, and
 * both use the translator's unit at creation time. factoryForID is the reverse map that Scalar
 * uses to resolve a unit factory from a stored id. Several ids share one factory: 4 and 15 map to
 * conductivity, and 6, 8, 9 and 13 map to water content.
 */
package de.syvalio.db.data;

import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.db.util.Prop;
import de.syvalio.gui.translation.Translator;
import de.syvalio.unit.Conductivity;
import de.syvalio.unit.Density;
import de.syvalio.unit.Drying;
import de.syvalio.unit.Heat;
import de.syvalio.unit.Permeability;
import de.syvalio.unit.Porosity;
import de.syvalio.unit.Water;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ScalarFactory {

  private static final Logger LOG = LoggerFactory.getLogger(ScalarFactory.class);

  private ScalarFactory() {
  }

  /**
   * The ids are stored with each scalar and written as its XML id attribute. Changing a number
   * changes which factory a stored id resolves to.
   */
  static final int DENSITY = 1;
  static final int POROSITY = 2;
  static final int CAPACITY = 3;
  static final int CONDUCTIVITY = 4;
  static final int PERMEABILITY = 5;
  static final int REFERENCE_WATER_CONTENT = 6;
  static final int RELATIVE_HUMIDITY = 7;
  static final int ADDITIONAL_POINT = 8;
  static final int FREE_WATER_SATURATION = 9;
  static final int WATER_ABSORPTION_COEFFICIENT = 10;
  static final int DRYING_FACTOR = 11;
  static final int CONDUCTIVITY_SUPPLEMENT_MOISTURE = 12;
  /**
   * Holds 14 even though it is declared before the constant with value 13.
   */
  static final int CONDUCTIVITY_SUPPLEMENT_TEMPERATURE = 14;
  static final int TYPICAL_WATER_CONTENT = 13;
  static final int THERMAL_CONDUCTIVITY_DESIGN_VALUE = 15;

  /**
   * The name and symbol are fixed at creation; nothing here updates them when the translator's
   * unit changes.
   */
  public static Scalar<Density> createDensity() {
    Scalar<Density> density = new Scalar<>(UnitFactory.densityFactory, DENSITY);
    density.setName(Prop.DENS.getLongName(Translator.unit()));
    density.setUnit(Prop.DENS.getSymbol(Translator.unit()));
    return density;
  }

  public static Scalar<Porosity> createPorosity() {
    Scalar<Porosity> porosity = new Scalar<>(UnitFactory.porosityFactory, POROSITY);
    porosity.setName(Prop.POROS.getLongName(Translator.unit()));
    porosity.setUnit(Prop.POROS.getSymbol(Translator.unit()));
    return porosity;
  }

  public static Scalar<Heat.Capacity> createHeatCapacity() {
    Scalar<Heat.Capacity> heatCapacity = new Scalar<>(UnitFactory.heatCapacityFactory, CAPACITY);
    // Takes its name from a translation key rather than a Prop long name.
    heatCapacity.setName(Translator.translate("heatCapacity"));
    heatCapacity.setUnit(Prop.CAP.getSymbol(Translator.unit()));
    return heatCapacity;
  }

  /**
   * Works only with ids that map to conductivityFactory, namely 4 or 15. Another known id throws
   * IllegalArgumentException from the Scalar constructor, and an unknown id throws
   * RuntimeException from factoryForID.
   */
  public static Scalar<Conductivity> createConductivity(int id, String name) {
    Scalar<Conductivity> conductivity = new Scalar<>(UnitFactory.conductivityFactory, id);
    conductivity.setName(name);
    conductivity.setUnit(Prop.COND.getSymbol(Translator.unit()));
    return conductivity;
  }

  public static Scalar<Permeability> createPermeability() {
    Scalar<Permeability> permeability = new Scalar<>(UnitFactory.permeabilityFactory, PERMEABILITY);
    permeability.setName(Prop.PERM.getLongName(Translator.unit()));
    permeability.setUnit(Prop.PERM.getSymbol(Translator.unit()));
    return permeability;
  }

  /**
   * Works with ids whose factory is waterContentFactory: 6, 8, 9 or 13. Id 8 also logs a warning
   * on each lookup.
   */
  public static Scalar<Water.Content> createWaterContent(int id, String name) {
    Scalar<Water.Content> waterContent = new Scalar<>(UnitFactory.waterContentFactory, id);
    waterContent.setName(name);
    waterContent.setUnit(Prop.WC.getSymbol(Translator.unit()));
    return waterContent;
  }

  public static Scalar<Water.AbsorptionCoefficient> createAbsorptionCoefficient() {
    Scalar<Water.AbsorptionCoefficient> absorptionCoefficient = new Scalar<>(UnitFactory.absorptionFactory, WATER_ABSORPTION_COEFFICIENT);
    absorptionCoefficient.setName(Prop.ABS_COEFF.getLongName(Translator.unit()));
    absorptionCoefficient.setUnit(Prop.ABS_COEFF.getSymbol(Translator.unit()));
    return absorptionCoefficient;
  }

  public static Scalar<Drying.Factor> createDryingFactor() {
    Scalar<Drying.Factor> dryingFactor = new Scalar<>(UnitFactory.dryingFactorFactory, DRYING_FACTOR);
    dryingFactor.setName(Prop.DRY_FAC.getLongName(Translator.unit()));
    dryingFactor.setUnit(Prop.DRY_FAC.getSymbol(Translator.unit()));
    return dryingFactor;
  }

  public static Scalar<Conductivity.Supplement> createConductivitySupplementMoisture() {
    Scalar<Conductivity.Supplement> supplement = new Scalar<>(UnitFactory.conductivitySupplementMoistureFactory, CONDUCTIVITY_SUPPLEMENT_MOISTURE);
    // Both supplement scalars take their names from translation keys and their symbols from
    // separate Prop entries.
    supplement.setName(Translator.translate("thermCondSuppl.moistureDependent"));
    supplement.setUnit(Prop.COND_SUPPL.getSymbol(Translator.unit()));
    return supplement;
  }

  public static Scalar<Conductivity.Supplement.Thermal> createConductivitySupplementTemperature() {
    Scalar<Conductivity.Supplement.Thermal> supplement = new Scalar<>(UnitFactory.conductivitySupplementThermalFactory,
        CONDUCTIVITY_SUPPLEMENT_TEMPERATURE);
    supplement.setName(Translator.translate("thermCondSuppl.temperatureDependent"));
    supplement.setUnit(Prop.COND_SUPPL_THERM.getSymbol(Translator.unit()));
    return supplement;
  }

  @NotNull
  static UnitFactory<? extends UnitValue> factoryForID(int id) {
    switch (id) {
      case DENSITY:
        return UnitFactory.densityFactory;
      case POROSITY:
        return UnitFactory.porosityFactory;
      case CAPACITY:
        return UnitFactory.heatCapacityFactory;
      case CONDUCTIVITY:
      case THERMAL_CONDUCTIVITY_DESIGN_VALUE:
        return UnitFactory.conductivityFactory;
      case PERMEABILITY:
        return UnitFactory.permeabilityFactory;
      case REFERENCE_WATER_CONTENT:
      case FREE_WATER_SATURATION:
      case TYPICAL_WATER_CONTENT:
        return UnitFactory.waterContentFactory;
      case RELATIVE_HUMIDITY:
        // This warning is logged on every lookup, so each setId, checked construction or check
        // call on such a scalar repeats it.
        LOG.warn("relative humidity is used");
        return UnitFactory.relativeHumidityFactory;
      case ADDITIONAL_POINT:
        LOG.warn("additional point is used");
        return UnitFactory.waterContentFactory;
      case WATER_ABSORPTION_COEFFICIENT:
        return UnitFactory.absorptionFactory;
      case DRYING_FACTOR:
        return UnitFactory.dryingFactorFactory;
      case CONDUCTIVITY_SUPPLEMENT_MOISTURE:
        return UnitFactory.conductivitySupplementMoistureFactory;
      case CONDUCTIVITY_SUPPLEMENT_TEMPERATURE:
        return UnitFactory.conductivitySupplementThermalFactory;
      default:
        // Throwing here is what makes setId and the checked Scalar constructor reject ids without
        // a factory.
        throw new RuntimeException("no UnitFactory for id " + id);
    }
  }

}
