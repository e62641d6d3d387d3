package de.syvalio.gui.util;

/**
 * Adapts the JGoodies look and feel, which the application uses on Java 1.8 only.
 */
public final class JGoodiesPatcher {

    private JGoodiesPatcher() {
    }

    /**
     * Does nothing: the application is called with it only on Java 1.8 and runs on Java 17.
     */
    public static void looks() {
        // nothing to patch
    }
}
