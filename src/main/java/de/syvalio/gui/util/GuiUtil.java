package de.syvalio.gui.util;

import java.awt.Cursor;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.List;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for the windows of the application. Applications may extend it with their own helpers.
 */
public class GuiUtil {

    /** the default cursor */
    public static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();

    private static final int[] ICON_SIZES = {16, 32, 48};

    protected GuiUtil() {
    }

    /**
     * Gives the window the icon of its owner, or the application icon if the owner has none.
     */
    public static void setIconImage(@NotNull final Window window) {
        final Window owner = window.getOwner();
        if (owner != null && !owner.getIconImages().isEmpty()) {
            window.setIconImages(owner.getIconImages());
        } else {
            window.setIconImages(ApplicationIcon.IMAGES);
        }
    }

    /**
     * Moves the window to the middle of the given monitor, unless it is on that monitor already. A monitor that does
     * not exist is ignored.
     *
     * @param monitor the index of the monitor, from 0
     * @param window  the window to move
     */
    public static void adjustScreen(final int monitor, @NotNull final Window window) {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        final GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        if (monitor < 0 || monitor >= devices.length) {
            return;
        }
        final Rectangle screen = devices[monitor].getDefaultConfiguration().getBounds();
        final Rectangle bounds = window.getBounds();
        if (!screen.contains(bounds.getCenterX(), bounds.getCenterY())) {
            window.setLocation(screen.x + Math.max(0, (screen.width - bounds.width) / 2),
                    screen.y + Math.max(0, (screen.height - bounds.height) / 2));
        }
    }

    /**
     * The application icon, made once when first needed.
     */
    private static final class ApplicationIcon {

        private static final List<Image> IMAGES = createImages();

        @NotNull
        private static List<Image> createImages() {
            IconFontSwing.register(FontAwesome.getIconFont());
            final Image[] images = new Image[ICON_SIZES.length];
            for (int i = 0; i < ICON_SIZES.length; i++) {
                images[i] = IconFontSwing.buildImage(FontAwesome.DATABASE, ICON_SIZES[i], DefaultColor.EDIT);
            }
            return List.of(images);
        }
    }
}
