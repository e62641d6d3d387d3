/*
 * Generates approximated hygrothermal material curves by loading a material's scalar properties
 * into a Wufi1d core session and sampling the core's computed values into new Function tables.
 * Each approxFunction call opens a session, sets a small grid and material 1, registers the inputs
 * for the requested curve, then queries the core point by point and passes the result to the
 * caller's function through assign. getIntFeuchteSpFkt uses the same setup but registers no
 * storage parameters, and it returns the sampled storage curve. Every core status code goes
 * through check, which turns negative codes into an IllegalStateException.
 */
package de.syvalio.db.global;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.core.Core;
import de.syvalio.core.MaterialFunction;
import de.syvalio.core.Wufi1d;
import de.syvalio.db.IMaterial;
import de.syvalio.db.data.Function;
import de.syvalio.db.data.Functions;
import de.syvalio.db.util.DBGuiUtil;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.unit.Conductivity;
import de.syvalio.unit.Density;
import de.syvalio.unit.Heat;
import de.syvalio.unit.Humidity;
import de.syvalio.unit.LiquidTransportCoefficient;
import de.syvalio.unit.Porosity;
import de.syvalio.unit.Temperature;
import de.syvalio.unit.Water;
import de.syvalio.unit.helper.GuiUnitValue;

import java.nio.DoubleBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ApproxHygroFunctions {
  private static final Logger  logger                                                 = LoggerFactory
      .getLogger(ApproxHygroFunctions.class);

  private ApproxHygroFunctions() {

  }

  /**
   * Pulls each needed property's unit value from the material and delegates to the full overload,
   * so both entry points give the same results.
   */
  public static void approxFunction(IMaterial material, HygrothermalFunction funcId,
      Function<Humidity.Relative, Water.Content> feuchteSpFkt,
      Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> generatedFunction) {
    approxFunction(material.getDensity().getUnitValue(), material.getPorosity().getUnitValue(),
        material.getHeatCapacity().getUnitValue(), material.getHeatConductivity().getUnitValue(),
        material.getReferenceWaterContent().getUnitValue(), material.getFreeWaterSaturation().getUnitValue(),
        material.getWaterAbsorptionCoefficient().getUnitValue(),
        material.getThermalConductivitySupplementMoisture().getUnitValue(),
        material.getThermalConductivitySupplementTemperature().getUnitValue(), funcId, feuchteSpFkt,
        generatedFunction);
  }

  /**
   * Nothing is verified here because generics are erased. A type mismatch only shows up as a
   * ClassCastException when a value is later read through the returned reference.
   */
  @SuppressWarnings("unchecked")
  public static <X extends UnitValue, Y extends UnitValue> Function<X, Y> cast(
      Function<? extends UnitValue, ? extends UnitValue> function) {
    return (Function<X, Y>) function;
  }

  /**
   * Only MOISTURE_STORAGE, the two liquid transport ids and the two thermal conductivity ids
   * assign a result. For any other funcId the setup still runs, but generatedFunction is left
   * untouched.
   */
  public static <X extends UnitValue, Y extends UnitValue> void approxFunction(Density density, Porosity porosity,
      Heat.Capacity heatCapacity, Conductivity heatConductivity, Water.Content referenceWaterContent,
      Water.Content freeWaterSaturation, Water.AbsorptionCoefficient waterAbsorptionCoefficient,
      Conductivity.Supplement thermalConductivitySupplement,
      Conductivity.Supplement.Thermal thermalConductivitySupplementTemp, HygrothermalFunction funcId,
      Function<Humidity.Relative, Water.Content> feuchteSpFkt, Function<X, Y> generatedFunction) {
    Wufi1d.core(core -> {
      // Sets a fixed three-point grid from 0 to 1, with every ksGrid entry pointing at material 1.
      // All later calls in this session address material 1.
      double[] xGrid = { 0, .5, 1 };
      int[] ksGrid = { 1, 1, 1 };
      check(core.wufiSetGrid(2, xGrid, 0, 0, ksGrid, 0));
      check(core.wufiSetMaterial(1, density.getValue(SystemUnits.SI).doubleValue(),
          porosity.getValue(SystemUnits.SI).doubleValue(), heatCapacity.getValue(SystemUnits.SI).doubleValue(), false));
      if (funcId == HygrothermalFunction.MOISTURE_STORAGE) {
        final Function<Humidity.Relative, Water.Content> approxFeuchteSpFkt = Functions.createFunction1();
        final DecimalScientificFormat dsf1 = new DecimalScientificFormat(5);
        // A fitted storage curve needs both anchor values to be positive. If either is zero or
        // negative, a flat zero curve is emitted instead.
        if (referenceWaterContent.getValue(SystemUnits.SI).doubleValue() > 0
            && freeWaterSaturation.getValue(SystemUnits.SI).doubleValue() > 0) {
          final DecimalScientificFormat dsf2 = new DecimalScientificFormat(3);
          final double[] approxParam_x = new double[2];
          final double[] approxParam_y = new double[2];
          // The anchors pair phi 0.8 with the reference water content and phi 1.0 with free
          // saturation. For example, contents 50 and 300 in SI give the points (0.8, 50) and (1.0,
          // 300).
          approxParam_x[0] = Check.U80.phi();
          approxParam_x[1] = Check.UF.phi();
          approxParam_y[0] = referenceWaterContent.getValue(SystemUnits.SI).doubleValue();
          approxParam_y[1] = freeWaterSaturation.getValue(SystemUnits.SI).doubleValue();
          check(core.wufiSetMaterialFunction(1, MaterialFunction.Type.MOISTURE_STORAGE, MaterialFunction.Mode.FUNCTION,
              2, approxParam_x, approxParam_y));
          // The sampling step shrinks toward saturation: 0.1 up to 0.5, then 0.05 up to 0.9, then
          // 0.01 up to 0.99, then 0.005. This gives points 0, 0.1, …, 0.5, 0.55, …, 0.9, 0.91, …,
          // 0.99, 0.995 and about 1.0.
          double phi = 0;
          // The bound is 1.001 rather than 1 so the point at about 1.0 is kept even when repeated
          // float additions leave phi slightly above 1. The next step, to about 1.005, ends the
          // loop.
          while (phi < 1.001) {
            final double wc = core.wufiSoriso(1, phi, ApproxHygroFunctions::check);
            approxFeuchteSpFkt.addItem(new Humidity.Relative(dsf1.format(phi)), new Water.Content(dsf2.format(wc)));
            if (phi < 0.5)
              phi += 0.1;
            else if (phi < 0.9)
              phi += 0.05;
            else if (phi < 0.99)
              phi += 0.01;
            else
              phi += 0.005;
          }
        } else {
          // This fallback curve has zero water content at phi 0, 0.8 and 1.0.
          approxFeuchteSpFkt.addItem(new Humidity.Relative("0"), new Water.Content("0"));
          approxFeuchteSpFkt.addItem(new Humidity.Relative(dsf1.format(Check.U80.phi())), new Water.Content("0"));
          approxFeuchteSpFkt.addItem(new Humidity.Relative("1.0"), new Water.Content("0"));
        }
        generatedFunction.assign(cast(approxFeuchteSpFkt));
      } else {
        // For every other funcId, the caller's storage curve is registered on material 1 before
        // the transport and conductivity queries below run against it.
        final double[] approxParamX = feuchteSpFkt.xValues(SystemUnits.SI);
        final double[] approxParamY = feuchteSpFkt.yValues(SystemUnits.SI);
        // The curve is sent as TABULATED with all its points when it has at least two. With zero
        // or one point, FUNCTION mode is used with a count of 0.
        if (feuchteSpFkt.size() > 1) {
          check(core.wufiSetMaterialFunction(1, MaterialFunction.Type.MOISTURE_STORAGE, MaterialFunction.Mode.TABULATED,
              feuchteSpFkt.size(), approxParamX, approxParamY));
        } else {
          check(core.wufiSetMaterialFunction(1, MaterialFunction.Type.MOISTURE_STORAGE, MaterialFunction.Mode.FUNCTION,
              0, approxParamX, approxParamY));
        }

      }
      // Suction and redistribution differ only in the registered function type, the factory used
      // for the result and the suc flag passed on. Both register a single parameter pair: phi 1.0
      // with the water absorption coefficient.
      if (funcId == HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_SUCTION) {
        final Function<Water.Content, LiquidTransportCoefficient> genFluessigTransSaug = Functions.createFunction2();
        final double[] approxParam_x = new double[] { Check.UF.phi() };
        final double[] approxParam_y = new double[] { waterAbsorptionCoefficient.getValue(SystemUnits.SI)
            .doubleValue() };
        check(core.wufiSetMaterialFunction(1, MaterialFunction.Type.LIQUID_TRANSPORT_COEFFICIENT_SUCTION,
            MaterialFunction.Mode.FUNCTION, 1, approxParam_x, approxParam_y));
        createLiquidTransportItems(referenceWaterContent, freeWaterSaturation, core, genFluessigTransSaug, true);
        generatedFunction.assign(cast(genFluessigTransSaug));
      } else if (funcId == HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION) {
        final Function<Water.Content, LiquidTransportCoefficient> genFluessigTransWeit = Functions.createFunction3();
        final double[] approxParam_x = new double[] { Check.UF.phi() };
        final double[] approxParam_y = new double[] { waterAbsorptionCoefficient.getValue(SystemUnits.SI)
            .doubleValue() };
        check(core.wufiSetMaterialFunction(1, MaterialFunction.Type.LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION,
            MaterialFunction.Mode.FUNCTION, 1, approxParam_x, approxParam_y));
        createLiquidTransportItems(referenceWaterContent, freeWaterSaturation, core, genFluessigTransWeit, false);
        generatedFunction.assign(cast(genFluessigTransWeit));
      } else if (funcId == HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT
          || funcId == HygrothermalFunction.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT) {
        // Both conductivity dependencies are registered, whichever one was requested. Each uses x
        // values {1, 1} and y values of the base conductivity and the matching supplement.
        double[] approxParam_x = new double[] { 1, 1 };
        double[] approxParam_y = new double[2];
        final DecimalScientificFormat dsf = new DecimalScientificFormat();
        approxParam_y[0] = heatConductivity.getValue(SystemUnits.SI).doubleValue();
        // A supplement stored as -1 counts as empty and is sent as 0.
        approxParam_y[1] = getEmptyValueAsZero(thermalConductivitySupplement);
        check(core.wufiSetMaterialFunction(1, MaterialFunction.Type.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT,
            MaterialFunction.Mode.FUNCTION, 2, approxParam_x, approxParam_y));
        // The same y array is refilled for the temperature-dependent registration, with the base
        // conductivity written again next to the temperature supplement.
        approxParam_y[0] = heatConductivity.getValue(SystemUnits.SI).doubleValue();
        approxParam_y[1] = getEmptyValueAsZero(thermalConductivitySupplementTemp);
        check(core.wufiSetMaterialFunction(1, MaterialFunction.Type.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT,
            MaterialFunction.Mode.FUNCTION, 2, approxParam_x, approxParam_y));
        if (funcId == HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT) {
          final Function<Water.Content, Conductivity> genWaermeLeitFeucht = Functions.createFunction4();
          // The moisture curve consists of two points at te = 10: dry material (wc 0) and a water
          // content derived from the porosity.
          double wc = 0;
          double te = 10;
          double lam0 = core.wufiCallam(1, wc, te, ApproxHygroFunctions::check);
          genWaermeLeitFeucht.addItem(new Water.Content(dsf.format(wc)), new Conductivity(dsf.format(lam0)));
          // Porosity is read in the unit from Translator.unit() and multiplied by 1000. For
          // example, 0.25 gives wc 250.
          wc = porosity.getValue(Translator.unit()).doubleValue() * 1000;
          double lam1 = core.wufiCallam(1, wc, te, ApproxHygroFunctions::check);
          genWaermeLeitFeucht.addItem(new Water.Content(dsf.format(wc)), new Conductivity(dsf.format(lam1)));
          generatedFunction.assign(cast(genWaermeLeitFeucht));
        } else {
          final Function<Temperature, Conductivity> genWaermeLeitTemp = Functions.createFunction6();
          double wc = 0;
          // The temperature curve uses dry material (wc 0) at te = -20 and at te = 80.
          double te = -20;
          double lam0 = core.wufiCallam(1, wc, te, ApproxHygroFunctions::check);
          genWaermeLeitTemp.addItem(new Temperature(dsf.format(te)), new Conductivity(dsf.format(lam0)));
          te = 80;
          double lam1 = core.wufiCallam(1, wc, te, ApproxHygroFunctions::check);
          genWaermeLeitTemp.addItem(new Temperature(dsf.format(te)), new Conductivity(dsf.format(lam1)));
          generatedFunction.assign(cast(genWaermeLeitTemp));
        }
      }
    });
  }

  /**
   * Fills a liquid transport table. It always starts with a (0, 0) point. Only when both water
   * contents are positive does it add core values at the reference content and at free saturation,
   * so contents 50 and 300 give three points in total. suc is passed to wufiCaldw unchanged: true
   * for the suction table, false for redistribution.
   */
  private static void createLiquidTransportItems(Water.Content referenceWaterContent,
      Water.Content freeWaterSaturation, Core core,
      Function<Water.Content, LiquidTransportCoefficient> genFluessigTrans, boolean suc) {
    final DecimalScientificFormat dsf = new DecimalScientificFormat(3, 2);
    final DecimalScientificFormat dsf2 = new DecimalScientificFormat(4);
    genFluessigTrans.addItem(new Water.Content("0"), new LiquidTransportCoefficient("0"));
    if (referenceWaterContent.getValue(SystemUnits.SI).doubleValue() > 0
        && freeWaterSaturation.getValue(SystemUnits.SI).doubleValue() > 0) {
      double wc0 = referenceWaterContent.getValue(SystemUnits.SI).doubleValue();
      double cal0 = core.wufiCaldw(1, wc0, suc, ApproxHygroFunctions::check);
      genFluessigTrans.addItem(new Water.Content(dsf2.format(wc0)), new LiquidTransportCoefficient(dsf.format(cal0)));
      double wc1 = freeWaterSaturation.getValue(SystemUnits.SI).doubleValue();
      double cal1 = core.wufiCaldw(1, wc1, suc, ApproxHygroFunctions::check);
      genFluessigTrans.addItem(new Water.Content(dsf2.format(wc1)), new LiquidTransportCoefficient(dsf.format(cal1)));
    }
  }

  /**
   * Reads density, porosity and heat capacity from the material and delegates.
   */
  public static Function<Humidity.Relative, Water.Content> getIntFeuchteSpFkt(IMaterial material) {
    return getIntFeuchteSpFkt(material.getDensity().getUnitValue(), material.getPorosity().getUnitValue(),
        material.getHeatCapacity().getUnitValue());
  }

  /**
   * Samples material 1 after registering its storage function in FUNCTION mode with no parameter
   * points. The table is created before the session and filled inside the lambda, so the returned
   * value is complete only once Wufi1d.core has run the lambda.
   */
  public static Function<Humidity.Relative, Water.Content> getIntFeuchteSpFkt(Density density, Porosity porosity,
      Heat.Capacity heatCapacity) {

    final Function<Humidity.Relative, Water.Content> coordIntFeucht = Functions.createFunction1();
    Wufi1d.core(core -> {
      double[] xGrid = { 0, .5, 1 };
      int[] ksGrid = { 1, 1, 1 };
      check(core.wufiSetGrid(2, xGrid, 0, 0, ksGrid, 0));
      int imat = 1;
      check(core.wufiSetMaterial(imat, density.getValue(SystemUnits.SI).doubleValue(),
          porosity.getValue(SystemUnits.SI).doubleValue(), heatCapacity.getValue(SystemUnits.SI).doubleValue(), true));
      // Empty buffers with a count of 0 pass no parameter points.
      int n = 0;
      DoubleBuffer approxParam_x = DoubleBuffer.allocate(n);
      DoubleBuffer approxParam_y = DoubleBuffer.allocate(n);
      check(core.wufiSetMaterialFunction(imat, MaterialFunction.Type.MOISTURE_STORAGE, MaterialFunction.Mode.FUNCTION,
          n, approxParam_x, approxParam_y));
      double phi = 0;
      final DecimalScientificFormat dsf1 = new DecimalScientificFormat(5);
      final DecimalScientificFormat dsf2 = new DecimalScientificFormat(3);
      while (phi < 1.001) {
        final double wc = core.wufiSoriso(1, phi, ApproxHygroFunctions::check);
        coordIntFeucht.addItem(new Humidity.Relative(dsf1.format(phi)), new Water.Content(dsf2.format(wc)));
        // The steps here differ from approxFunction: 0, then 0.5, then 0.1 to 0.8, 0.05 to 0.9,
        // 0.01 to 0.99 and 0.005 to 1.0. The thresholds sit just below 0.8, 0.9 and 0.99, so a
        // drifted value such as 0.7999999999999999 still switches to the smaller step and 0.85 is
        // sampled.
        if (phi < 0.5)
          phi += 0.5;
        else if (phi < 0.79)
          phi += 0.1;
        else if (phi < 0.89)
          phi += 0.05;
        else if (phi < 0.989)
          phi += 0.01;
        else
          phi += 0.005;
      }
    });
    return coordIntFeucht;
  }

  /**
   * Maps the sentinel -1, compared through DBGuiUtil.isEquals, to 0. Any other SI value is
   * returned unchanged.
   */
  private static double getEmptyValueAsZero(UnitValue value) {
    final double v = value.getValue(SystemUnits.SI).doubleValue();
    return DBGuiUtil.isEquals(v, -1) ? 0 : v;
  }

  /**
   * Negative codes are errors: they are logged with a stack trace and thrown out of the lambda,
   * while zero and positive codes pass. The same method is also handed to the wufiSoriso,
   * wufiCallam and wufiCaldw queries.
   */
  private static void check(int ec) {
    if (ec < 0) {
      logger.error("Errorcode: {}", ec, new IllegalStateException());
      throw new IllegalStateException("Errorcode: " + ec);
    }
  }

}
