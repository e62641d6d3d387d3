package de.syvalio.ext.cb;

import java.awt.Color;
import java.time.Instant;

/**
 * Callback of the replacement of the native database library {@link de.syvalio.ext.MDB}:
 * one material of a user database, 52 values: the alias, then those of {@link OnMaterial} without isProduct,
 * productInfo and manufacturerNr.
 * Its id is &le; 0, catalogs[0] is -1 (user root) or a user catalogue (&le; -2).
 */
@FunctionalInterface
public interface OnUserMaterial {
    /**
     * @param alias alias of the user database; the other parameters as in {@link OnMaterial}
     */
    void onMaterial(String alias, int id, String name, String info, int[] catalogs, Color color,
            double rho, double pi, double c, double lambda, double my, double u80, double uf,
            double rh2, double u2, double a, double df, double lambdaW, double lambdaT, double lambda0, double ut,
            Instant date, Instant update, double[] thickness,
            boolean sorGen, int sorMode, double[] sorX, double[] sorY,
            boolean dwsGen, int dwsMode, double[] dwsX, double[] dwsY,
            boolean dwrGen, int dwrMode, double[] dwrX, double[] dwrY,
            boolean lamwGen, int lamwMode, double[] lamwX, double[] lamwY,
            boolean lamtGen, int lamtMode, double[] lamtX, double[] lamtY,
            boolean muGen, int muMode, double[] muX, double[] muY,
            boolean entGen, int entMode, double[] entX, double[] entY);
}
