package de.syvalio.db;

import de.syvalio.util.FindPath;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Points the private user folder, and with it the sample system database and the user database, at a temporary folder.
 */
public final class TestDatabase {

    private TestDatabase() {
    }

    /**
     * @return the private user folder of this test JVM, a new temporary folder on the first call
     */
    public static Path userFolder() {
        // The property outlives the call, so every later call, and every test class in this JVM,
        // gets the same folder and its databases.
        if (System.getProperty(FindPath.USER_PATH_PROPERTY) == null) {
            try {
                System.setProperty(FindPath.USER_PATH_PROPERTY, Files.createTempDirectory("wufi-test").toString());
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return FindPath.getPrivateWufiUserPath();
    }
}
