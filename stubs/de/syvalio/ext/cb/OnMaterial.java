package de.syvalio.ext.cb;

import java.awt.Color;
import java.time.Instant;

/**
 * Callback of the replacement of the native database library {@link de.syvalio.ext.MDB}:
 * one material of the system database, 54 values, all in SI.
 * <p>
 * Each function is given by a generated flag, an opaque generation mode and its x and y values (arrays of equal
 * length, possibly empty), in the order moisture storage w(&phi;), liquid transport suction Dws(w) and redistribution
 * Dww(w), &lambda;(w), &lambda;(T), &mu;(&phi;), enthalpy h(T).
 */
@FunctionalInterface
public interface OnMaterial {
    /**
     * @param id             id (&gt; 0)
     * @param name           name in the chosen language
     * @param info           info text
     * @param catalogs       catalogue or source ids, at least one; [0] is the primary one
     * @param color          layer colour
     * @param rho            bulk density kg/m³
     * @param pi             porosity m³/m³
     * @param c              specific heat capacity J/(kg K)
     * @param lambda         thermal conductivity W/(m K)
     * @param my             water vapour diffusion resistance factor
     * @param u80            reference water content kg/m³
     * @param uf             free water saturation kg/m³
     * @param rh2            unused
     * @param u2             unused
     * @param a              water absorption coefficient kg/(m² s^0.5)
     * @param df             unused
     * @param lambdaW        moisture supplement of the thermal conductivity %/M.-%
     * @param lambdaT        temperature supplement of the thermal conductivity W/(m K²)
     * @param lambda0        design thermal conductivity W/(m K), 0 when absent
     * @param ut             typical built-in water content kg/m³, 0 when absent
     * @param isProduct      whether it is a product of a manufacturer
     * @param productInfo    web link of the product
     * @param manufacturerNr id of the manufacturer, &gt; 0 when it has one
     * @param date           date of insertion
     * @param update         date of the last change
     * @param thickness      layer widths in m, possibly empty
     */
    void onMaterial(int id, String name, String info, int[] catalogs, Color color,
            double rho, double pi, double c, double lambda, double my, double u80, double uf,
            double rh2, double u2, double a, double df, double lambdaW, double lambdaT, double lambda0, double ut,
            boolean isProduct, String productInfo, int manufacturerNr, Instant date, Instant update, double[] thickness,
            boolean sorGen, int sorMode, double[] sorX, double[] sorY,
            boolean dwsGen, int dwsMode, double[] dwsX, double[] dwsY,
            boolean dwrGen, int dwrMode, double[] dwrX, double[] dwrY,
            boolean lamwGen, int lamwMode, double[] lamwX, double[] lamwY,
            boolean lamtGen, int lamtMode, double[] lamtX, double[] lamtY,
            boolean muGen, int muMode, double[] muX, double[] muY,
            boolean entGen, int entMode, double[] entX, double[] entY);
}
