package de.syvalio.ext.cb;

/**
 * Callback of the replacement of the native database library {@link de.syvalio.ext.MDB}:
 * one surface sd value.
 */
@FunctionalInterface
public interface OnSurfaceSd {
    /**
     * @param id     id of the entry
     * @param sortId sort index
     * @param side   1 exterior, 2 interior
     * @param name   name, a translation key
     * @param sd     diffusion-equivalent air layer thickness in m
     * @param perm   the same as permeance in perm
     */
    void onSurfaceSd(int id, int sortId, int side, String name, double sd, double perm);
}
