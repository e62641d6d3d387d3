package de.syvalio.util;

import java.util.regex.Pattern;

/**
 * Helpers for files.
 */
public final class FileUtils {

    private static final Pattern NOT_ALLOWED = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");

    private FileUtils() {
    }

    /**
     * Replaces the characters that are not allowed in file names by '_'.
     *
     * @param fileName the file name
     * @return the sanitized file name
     */
    public static String sanitizeFileName(final String fileName) {
        return NOT_ALLOWED.matcher(fileName).replaceAll("_");
    }
}
