package de.syvalio.ext.cb;

/**
 * Callback of the replacement of the native database library {@link de.syvalio.ext.MDB}:
 * one catalogue of a user database.
 */
@FunctionalInterface
public interface OnUserCatalog {
    /**
     * @param alias           alias of the user database
     * @param catalogId       id of the catalogue (&le; -2)
     * @param parentCatalogId id of the parent catalogue, -1 for the user root
     * @param name            name of the catalogue
     */
    void onCatalog(String alias, int catalogId, int parentCatalogId, String name);
}
