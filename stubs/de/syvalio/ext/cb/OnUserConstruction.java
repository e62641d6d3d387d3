package de.syvalio.ext.cb;

import java.time.Instant;

/**
 * Callback of the replacement of the native database library {@link de.syvalio.ext.MDB}:
 * one construction of a user database, see {@link OnConstruction}.
 */
@FunctionalInterface
public interface OnUserConstruction {
    /**
     * @param alias alias of the user database; the other parameters as in {@link OnConstruction}; a layer material id
     *              &le; 0 is a material of the same user database
     */
    void onConstruction(String alias, int dataId, String name, String info, int[] catalogs, double rtValue, int[] materialId,
            int[] pos, double[] width, int[] consId, Instant date, Instant update);
}
