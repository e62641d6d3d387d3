package de.syvalio.db.global;

import de.syvalio.gui.TranslatedString;
import de.syvalio.gui.translation.Translatable;
import de.syvalio.gui.translation.Translator;
import de.syvalio.util.DbVersion;
import de.syvalio.util.WufiLanguage;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

/**
 * Contains global settings for the application.
 *
 */
public final class Global {
    
    static{
        //register font awesome icons for java swing
        IconFontSwing.register(FontAwesome.getIconFont());
    }

    
    public enum Database {
        MAIN("main"), 
        USER("userDB"), 
        GLOBAL_USER("globalUserDB"), 
        EXTERN("externDB");

        private final String aliasName;

        Database(final String aliasName) {
            this.aliasName = aliasName;
        }

        public String aliasName() {
            return aliasName;
        }

        public static Database of(final Datasource datasource) {
            // Every other source, including IBP_SOURCES, RECYCLE_BIN and ALL_SOURCES, maps to
            // MAIN. A null datasource throws in the switch.
            switch(datasource) {
            case USER_DEFINED:
                return Database.USER;
            case GLOBAL_USER_DEFINED:
                return Database.GLOBAL_USER;
            case EXT_SOURCES:
                return Database.EXTERN;
            default:
                return Database.MAIN;
            }
        }
    }


    private Global() {
    }

    private static final double DOUBLE_COMPARISON_EPSILON = 1E-9d;

    static String DBNAME_EXTERN = "IBP_extern.db";

    /**
     * The language WUFI is currently started with. has to be set at startup
     * to match one of the possible values. For the all possible values see the
     * WufiLanguage Enum
     */
    public static WufiLanguage LANGUAGE = WufiLanguage.GERMAN;
    public static void setLanguage(final WufiLanguage language) {
        // The field is set before the translator is reinitialised with the new locale.
        LANGUAGE = language;
        Translator.initTranslator("de.syvalio.db.resources.MaterialDB", language.locale());
    }

    /**
     * This is the Version of WUFI thats currently in use.
     */
    public static WufiVersion VERSION = WufiVersion.Pro;

    /**
     * Indicates if an ExternDb exists.
     * It has to be set true by the one who opens the db and false by the one who closes it.
     */
    public static Boolean EXTERN_EXISTS = false;

    /**
     * Indicates if a Global UserDb exist.
     */
    public static final BooleanProperty GLOBAL_USERDB_EXISTS = new SimpleBooleanProperty(false);

    /** Whether rational interpolation is used. */
    private static boolean rationalInterpolation = false;

    private static final Translatable USER_DEFINED_NAME = new TranslatedString("user.defined");
    private static final Translatable GLOBAL_USER_DEFINED_NAME = new TranslatedString("user.defined.global");
    
    /**
     * The name is translated on each call, so it follows the current language.
     */
    static String getUserDefinedName(){ return USER_DEFINED_NAME.translate(); }
    static String getGlobalUserDefinedName(){ return GLOBAL_USER_DEFINED_NAME.translate(); }

    /**
     * The category number from the translation DB for user defined categories.
     */
    public static final int USERDEF_CAT_NR = -1;

    static final DbVersion DB_VERSION = DbVersion.IBP_27;

    /**
     * Default width of a frame/window. Maximum height of a frame/window is
     * 5/8 of frame width.
     */
    public static int FRAME_WIDTH = 1140;
    /**
     * This is computed once, when the class loads, from the initial width: 5 * 1140 / 8 = 712
     * after integer division. Changing FRAME_WIDTH later does not update it.
     */
    public static int FRAME_HEIGHT = 5 * FRAME_WIDTH / 8;

    /** The highest number that a Material can have. */
    public static final int MAX_IBP_MATNR = 10000;

    public static void setRationalInterpolation(final boolean rationalInterpolation) {
        Global.rationalInterpolation = rationalInterpolation;
    }

    public static boolean isRationalInterpolation() {
        return rationalInterpolation;
    }

    public static void setFrameSize() {
        // calculate frame size
        final Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
        final Rectangle maxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getMaximumWindowBounds();

        // The insets are the gaps between the full screen and the maximum window bounds. For
        // example, a 1080 px high screen with bounds y=0 and height=1040 gives a bottom inset of
        // 40.
        final Insets screenInsets = new Insets(
                (int) maxBounds.getY(), // top
                (int) maxBounds.getX(), // left
                (int) (screenDimension.getHeight() - maxBounds.getY() - maxBounds.getHeight()), // bottom
                (int) (screenDimension.getWidth() - maxBounds.getX() - maxBounds.getWidth())); // right

        final Dimension screenViewDimension = new Dimension(
                (int) (screenDimension.getWidth() - screenInsets.right - screenInsets.left),
                (int) (screenDimension.getHeight() - screenInsets.top - screenInsets.bottom));

        // This only ever shrinks the height to the usable screen area. The width is never
        // adjusted.
        if (FRAME_HEIGHT > screenViewDimension.getHeight()) {
            FRAME_HEIGHT = (int) screenViewDimension.getHeight();
        }
    }

    /**
     * This is a default format string for formatting values
     */
    public static final String DEFAULT_FORMAT_PATTERN = "0.0####";

    /**
     * Compare two double values. Check if their difference is smaller than
     * DOUBLE_COMPARISON_EPSILON.
     * 
     * @param value1
     *            The first value
     * @param value2
     *            The second value
     * @return <code>true</code> if the values differ by less than
     *         DOUBLE_COMPARISON_EPSILON
     */
    public static boolean compareDouble(final double value1, final double value2) {
        // The epsilon is an absolute one and the comparison is strict, so values exactly 1E-9
        // apart count as different. A NaN on either side always gives false.
        return Math.abs(value1 - value2) < DOUBLE_COMPARISON_EPSILON;
    }

    /** The default size for the icons used throughout the GUI. */
    public static final int ICON_FONT_SIZE = 16;

}
