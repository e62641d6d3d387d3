package de.syvalio.ext.cb;

/**
 * Callback of the replacement of the native database library {@link de.syvalio.ext.MDB}:
 * the versions of the library and the databases.
 */
@FunctionalInterface
public interface OnVersion {
    /**
     * @param libVersion    version of the database library
     * @param sqliteVersion version of SQLite
     * @param dbPath        path of the system database
     * @param userDbPath    path of the default user database, empty when none is attached
     * @param dbVersion     version of the system database content
     */
    void onVersion(String libVersion, String sqliteVersion, String dbPath, String userDbPath, String dbVersion);
}
