/*
 * Left-aligns the text of a table cell and adds two pixels of space on its left, on top of what
 * the parent renderer has already set up.
 */
package de.syvalio.db.gui.renderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Shows a text left-aligned in a striped table.
 */
public class StringCellRenderer extends ColorRenderer {

	private static final long serialVersionUID = 8837471064245016127L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		comp.setHorizontalAlignment(SwingConstants.LEFT);
		// The padding wraps the border that the parent renderer set, so that border stays outside
		// the gap.
		comp.setBorder(new CompoundBorder(comp.getBorder(), new EmptyBorder(0, 2, 0, 0)));
		return comp;
	}
}
