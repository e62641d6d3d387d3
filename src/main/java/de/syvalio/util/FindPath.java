package de.syvalio.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Finds the folders WUFI works in.
 */
public final class FindPath {

    /** System property that points to the private user folder. */
    public static final String USER_PATH_PROPERTY = "de.syvalio.user.path";

    private FindPath() {
    }

    /**
     * The per-user writable WUFI folder: the system property {@value #USER_PATH_PROPERTY}, else {@code ~/WUFI}. It is
     * created when missing.
     *
     * @return the private user folder
     */
    public static Path getPrivateWufiUserPath() {
        final String property = System.getProperty(USER_PATH_PROPERTY);
        final Path path = property != null ? Paths.get(property) : Paths.get(System.getProperty("user.home"), "WUFI");
        try {
            return Files.createDirectories(path.toAbsolutePath());
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
