package de.syvalio.util;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Settings of the WUFI installation.
 */
public final class WufiIni {

    /** System property that points to the system database file. */
    public static final String DATABASE_PATH_PROPERTY = "de.syvalio.database.path";

    private WufiIni() {
    }

    /**
     * Where the system database of the given version lies: the system property {@value #DATABASE_PATH_PROPERTY},
     * else {@code Database/<file name>} in the private user folder.
     *
     * @param version the database version
     * @return the path of the system database file
     */
    public static Path databasePath(final DbVersion version) {
        final String property = System.getProperty(DATABASE_PATH_PROPERTY);
        if (property != null) {
            return Paths.get(property).toAbsolutePath();
        }
        return FindPath.getPrivateWufiUserPath().resolve("Database").resolve(version.fileName());
    }
}
