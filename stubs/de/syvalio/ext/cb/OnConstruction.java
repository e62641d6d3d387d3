package de.syvalio.ext.cb;

import java.time.Instant;

/**
 * Callback of the replacement of the native database library {@link de.syvalio.ext.MDB}:
 * one construction of the system database with its layers in parallel arrays.
 */
@FunctionalInterface
public interface OnConstruction {
    /**
     * @param dataId     id of the construction
     * @param name       name in the chosen language
     * @param info       info text
     * @param catalogs   catalogue or source ids, at least one
     * @param rtValue    thermal resistance (unused)
     * @param materialId material id of each layer
     * @param pos        position of each layer, from 1
     * @param width      width of each layer in m
     * @param consId     id of the system construction the layer belongs to, 0 for none
     * @param date       date of insertion
     * @param update     date of the last change
     */
    void onConstruction(int dataId, String name, String info, int[] catalogs, double rtValue, int[] materialId, int[] pos,
            double[] width, int[] consId, Instant date, Instant update);
}
