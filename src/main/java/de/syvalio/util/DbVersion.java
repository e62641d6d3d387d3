package de.syvalio.util;

/**
 * The versions of the system material database file.
 */
public enum DbVersion {
    IBP_27("IBP_27.db");

    private final String fileName;

    DbVersion(final String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the file name of the system database of this version
     */
    public String fileName() {
        return fileName;
    }
}
