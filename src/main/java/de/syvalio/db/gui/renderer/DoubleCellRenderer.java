/*
 * Renders double cells as right-aligned text with a small right margin. It keeps the row and
 * source coloring of ColorRenderer.
 */
package de.syvalio.db.gui.renderer;

import de.syvalio.db.util.Constants;
import de.syvalio.gui.translation.format.DecimalScientificFormat;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class DoubleCellRenderer extends ColorRenderer {

	private static final long serialVersionUID = 378000505930310412L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		comp.setHorizontalAlignment(SwingConstants.RIGHT);
		Border border = comp.getBorder();
		Border margin = new EmptyBorder(0, 0, 0, 2);
		// The superclass resets the border on each call, so wrapping it here adds a 2-pixel right
		// margin once, without nesting it over repeated renders.
		comp.setBorder(new CompoundBorder(border, margin));
		return comp;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setValue(Object value) {
		// Constants.DEFAULT_EMPTY_DOUBLE marks an absent value and is shown as three dashes, not
		// as a number.
		if (Objects.equals(value, Constants.DEFAULT_EMPTY_DOUBLE)) {
			setText("---");
		} else {
			setText(new DecimalScientificFormat().format(value));
		}
	}
}
