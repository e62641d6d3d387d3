/*
 * Two relative-humidity reference points, free saturation at phi 1.0 and phi 0.8, plus a tolerance
 * test for comparing water contents.
 */
package de.syvalio.db.global;

import de.syvalio.gui.translation.Translator;
import de.syvalio.unit.Water;

public enum Check {
  UF(1), U80(.8);

  private static final double VALID_DIFFERENCE = 0.001;
  private final double        phi;

  private Check(double phi) {
    this.phi = phi;
  }

  public double phi() {
    return phi;
  }

  /**
   * Compares both contents in Translator.unit(). For example, 150.0 and 150.0008 pass, while 150.0
   * and 150.002 fail.
   */
  public boolean isValid(Water.Content reference, Water.Content value) {
    return Math.abs(reference.getValue(Translator.unit()).doubleValue()
        - value.getValue(Translator.unit()).doubleValue()) <= VALID_DIFFERENCE;
  }
}
