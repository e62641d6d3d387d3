package de.syvalio.ext.cb;

/**
 * Callback of the replacement of the native database library {@link de.syvalio.ext.MDB}:
 * one short-wave absorption / long-wave emission entry.
 */
@FunctionalInterface
public interface OnAbsEm {
    /**
     * @param id         id of the entry
     * @param sortId     sort index
     * @param name       name, a translation key
     * @param absorption short-wave absorptivity (-)
     * @param emission   long-wave emissivity (-)
     */
    void onAbsEm(int id, int sortId, String name, double absorption, double emission);
}
