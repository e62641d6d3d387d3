package de.syvalio.db.util;

import de.syvalio.db.data.Translatable;
import de.syvalio.db.global.LanguageFlags;
import de.syvalio.gui.util.GuiUtil;

import java.awt.Color;

import javax.swing.UIManager;

public final class DBGuiUtil extends GuiUtil {

	public static final String RESOURCE_PATH = "/de/syvalio/db/resources/";
	/**
	 * Even rows get this fixed tint. The UIManager colours below are read once at class load, from
	 * the look and feel current at that time, and are null for a missing key.
	 */
	public static final Color BACKGROUND_COLOR_EVEN = new Color(245, 245, 255);

	/** color for the background of odd table rows */
	public static final Color BACKGROUND_COLOR_ODD = UIManager.getColor("Table.background");
	/**  color for the background of table */
	public static final Color BACKGROUND_COLOR = UIManager.getColor("Table.background");
	/**
	 * Defines the foreground color for a table
	 */
	public static final Color FOREGROUND_COLOR = UIManager.getColor("Table.foreground");
	/**
	 * Defines the foreground color for selected items
	 */
	public static final Color FOREGROUND_COLOR_SELECTED = UIManager.getColor("Table.selectionForeground");
	public static final Color LIGHT_BLUE = new Color(20, 20, 255);

	public static final Color DARK_RED = new Color(153, 0, 51);
	public static final Color DARK_BROWN = new Color(102, 51, 0);
	public static final Color ORANGE = new Color(202, 90, 50);
	public static final Color LIGHT_ORANGE = new Color(255, 204, 0);
	public static final String RESOURCE_ICON_PATH = "/de/syvalio/db/resources/icons/";
	/**
	 * Tolerance used by the two-argument isEquals.
	 */
	private static final double EPSILON = 1e-07;


	/**
	 * Creates from a given {@link Translatable} instance a HTML table based text representation which shows translations in
	 * the order of {@link LanguageFlags} with a flag followed by the translation.
	 *
	 * @param translatable the translatable to be translated into the HTML representation, not null
	 * @return the HTML representation, not <code>null</code>
	 */
	public static String createTranslationTable(final Translatable translatable) {
		// Starts with room for 4096 characters and grows past that as needed.
		final StringBuilder sb = new StringBuilder(1024 * 4);
		sb.append("<html><table cellspacing=\"1\" cellpadding=\"1\">");
		for (final LanguageFlags languageFlags : LanguageFlags.values()) {
			sb.append("<tr><td>");
			sb.append("<img src=\"").append(languageFlags.iconUrl()).append("\" />");
			sb.append("</td><td>");
			// Translation text is inserted as is, so markup in it is rendered as HTML.
			sb.append(translatable.translate(languageFlags.language()));
			sb.append("</td></tr>");
		}
		sb.append("</table></html>");
		return sb.toString();
	}

	/**
     * Creates from a given {@link Translatable} instance a text representation which shows translations in the order of
     * {@link LanguageFlags}, each line holding the flag name and the translation separated by a tab.
     *
     * @param translatable the translatable to be translated into the text representation, not null
     * @return the text representation, not <code>null</code>
     */
    public static String createTranslation(final Translatable translatable) {
        final StringBuilder sb = new StringBuilder(1024 * 4);
        for (final LanguageFlags languageFlags : LanguageFlags.values()) {
            // One line per flag: enum constant name, tab, translation, newline. The last line also
            // ends with a newline.
            sb.append(languageFlags.name()).append('\t');
            sb.append(translatable.translate(languageFlags.language()));
            sb.append("\n");
        }
        return sb.toString();
    }

	// region EQUALS

	/**
	 * Checks if the given values are equal by using a predefined epsilon for this type of equality checking.
	 * @param value the value one
	 * @param compare the value two
	 * @return  <code>true</code> if the double values are nearly the same, <code>false</code> otherwise
	 */
	public static boolean isEquals(final double value, final double compare) {
		// The exact check comes first so that equal infinities match. Their difference is NaN,
		// which fails the epsilon test. NaN never matches, not even itself.
		final boolean equals = value == compare;
		return equals || isEquals(value, compare, EPSILON);
	}

	/**
	 * Checks if the given values are equal by using the given epsilon for this type of equality checking.
	 * @param value the value one
	 * @param compare the value two
	 * @param epsilon the given epsilon
	 * @return  <code>true</code> if the double values are nearly the same, <code>false</code> otherwise
	 */
	public static boolean isEquals(final double value, final double compare, final double epsilon) {
		// Strict bound: a difference exactly equal to epsilon counts as unequal. For example, 1.0
		// and 1.00000005 differ by 5e-8 and match.
		return StrictMath.abs(value - compare) < epsilon;
	}
	// endregion EQUALS

}
