package de.syvalio.ext.cb;

/**
 * Callback of the replacement of the native database library {@link de.syvalio.ext.MDB}:
 * one catalogue of the system database (a source or one of its catalogues).
 */
@FunctionalInterface
public interface OnCatalog {
    /**
     * @param catalogId id of the catalogue; for a source its Datasource id
     * @param parentId  id of the source the catalogue belongs to; for a source its own id
     * @param name      name in the chosen language
     * @param info      info text
     */
    void onCatalog(int catalogId, int parentId, String name, String info);
}
