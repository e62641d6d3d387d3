/*
 * Public constants for physical quantities, each built from the string "0" in its own unit type.
 * They cover density, porosity and water content; heat capacity, conductivity and permeability;
 * absorption, drying and conductivity supplement coefficients; relative humidity and liquid
 * transport; and temperature, specific enthalpy and thickness.
 */
package de.syvalio.db.util;

import de.syvalio.unit.Conductivity;
import de.syvalio.unit.Density;
import de.syvalio.unit.Dimension;
import de.syvalio.unit.Drying;
import de.syvalio.unit.Heat;
import de.syvalio.unit.Humidity;
import de.syvalio.unit.LiquidTransportCoefficient;
import de.syvalio.unit.Permeability;
import de.syvalio.unit.Porosity;
import de.syvalio.unit.SpecificEnthalpy;
import de.syvalio.unit.Temperature;
import de.syvalio.unit.Water;

/**
 * Constants for physical properties having units attached.
 */
public class Prop {

  // region Water related units
  public static final Density DENS = new Density("0");
  public static final Porosity POROS = new Porosity("0");
  public static final Water.Content WC = new Water.Content("0");
  // endregion

  // region Base physical units
  public static final Heat.Capacity CAP = new Heat.Capacity("0");
  public static final Conductivity COND = new Conductivity("0");
  public static final Permeability PERM = new Permeability("0");
  // endregion

  // region Listed coefficients
  public static final Water.AbsorptionCoefficient ABS_COEFF = new Water.AbsorptionCoefficient("0");
  public static final Drying.Factor DRY_FAC = new Drying.Factor("0");
  public static final Conductivity.Supplement COND_SUPPL = new Conductivity.Supplement("0");
  /**
   * Uses the Thermal type nested inside Conductivity.Supplement, which is distinct from
   * COND_SUPPL's type.
   */
  public static final Conductivity.Supplement.Thermal COND_SUPPL_THERM = new Conductivity.Supplement.Thermal("0");
  // endregion

  // region Isotherm listing stuff
  public static final Humidity.Relative RH = new Humidity.Relative("0");
  public static final LiquidTransportCoefficient LIQUID_TRANS_COEFF = new LiquidTransportCoefficient("0");
  // endregion

  public static final Temperature TEMP = new Temperature("0");
  public static final SpecificEnthalpy ENTHALP = new SpecificEnthalpy("0");
  /**
   * Thickness uses the Inch subtype of Dimension, not the base Dimension type.
   */
  public static final Dimension.Inch THICKNESS = new Dimension.Inch("0");

}
