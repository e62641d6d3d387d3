package de.syvalio.gui.util;

import java.awt.Color;

/**
 * The colours of the icons and marks of the application.
 */
public final class DefaultColor {

    /** adding or restoring */
    public static final Color ADD = new Color(0, 128, 0);
    /** changing */
    public static final Color EDIT = new Color(20, 20, 255);
    /** removing or deleting; also user-defined entries */
    public static final Color REMOVE = new Color(204, 0, 0);
    /** refreshing or sorting */
    public static final Color REFRESH = new Color(0, 102, 204);
    /** any other icon */
    public static final Color DEFAULT_ICON_COLOR = new Color(64, 64, 64);

    private DefaultColor() {
    }
}
