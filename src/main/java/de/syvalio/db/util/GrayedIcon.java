/*
 * Paints a grey copy of another icon. On the first paint it draws the icon into an image, turns
 * that image grey and keeps it, then draws the kept image on every call, so later changes to the
 * wrapped icon do not show.
 */
package de.syvalio.db.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.GrayFilter;
import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * A grey version of an icon, for disabled components.
 */
public class GrayedIcon implements Icon {

	@Nullable
	private final Icon icon;
	@Nullable
	private Image grayImage;

	/**
	 * @param icon the icon to grey; may be null, then nothing is painted
	 */
	public GrayedIcon(@Nullable final Icon icon) {
		this.icon = icon;
	}

	@Override
	public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
		// A BufferedImage needs a width and height above zero, so an empty or missing icon paints
		// nothing.
		if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
			return;
		}
		if (grayImage == null) {
			// ARGB keeps the icon's transparent parts transparent in the grey copy.
			final BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			final Graphics imageGraphics = image.createGraphics();
			icon.paintIcon(c, imageGraphics, 0, 0);
			imageGraphics.dispose();
			grayImage = GrayFilter.createDisabledImage(image);
		}
		g.drawImage(grayImage, x, y, c);
	}

	@Override
	public int getIconWidth() {
		return icon == null ? 0 : icon.getIconWidth();
	}

	@Override
	public int getIconHeight() {
		return icon == null ? 0 : icon.getIconHeight();
	}
}
