package de.syvalio.db.gui.renderer;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Shows an icon, such as a manufacturer logo, centred in a striped table.
 */
public class IconCellRenderer extends ColorRenderer {

	private static final long serialVersionUID = -6530402846526744213L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setValue(Object value) {
		setHorizontalAlignment(SwingConstants.CENTER);
		setIcon(value instanceof Icon ? (Icon) value : null);
		setText("");
	}
}
