/*
 * An ImageIcon without an image that always reports a fixed size of 70 by 30 pixels.
 */
package de.syvalio.db.util;

import javax.swing.ImageIcon;

public class EmptyIcon extends ImageIcon {

	private static final long serialVersionUID = -9156543881737446276L;

	@Override
	public int getIconHeight() {
		return 30;
	}

	@Override
	public int getIconWidth() {
		return 70;
	}
}
