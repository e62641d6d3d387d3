/*
 * Renders table header cells whose text may contain line breaks, stacking one centered label per
 * line in a single-column grid. The private static instance measures a two-line header once when
 * the class loads, and every public instance starts from that height. A renderer's preferred
 * height then only grows.
 */
package de.syvalio.db.gui.renderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class MultiLineHeaderRenderer extends JComponent implements TableCellRenderer {
	private static final long serialVersionUID = 7435334284573038364L;
	private int preferredHeight;

	private static final MultiLineHeaderRenderer instance = new MultiLineHeaderRenderer(true);

	public MultiLineHeaderRenderer() {
		this(false);
	}

	private MultiLineHeaderRenderer(boolean evaluateSize) {
		if (evaluateSize) {
			setLayout(new GridLayout(2, 1));
			// These sample lines, one with an HTML superscript, only measure a two-line header
			// height; they are removed again right after.
			for (String header : new String[] { "T[", "<html><body><sup>3</sup>]</body></html>" }) {
				add(createLabel(header));
			}
			LookAndFeel.installBorder(this, "TableHeader.cellBorder");
			preferredHeight = getLayout().preferredLayoutSize(this).height;
			removeAll();
		} else {
			// Copies the height measured by the static instance, so even one-line headers reserve
			// room for two lines.
			preferredHeight = instance.preferredHeight;
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		removeAll();

		if (value != null) {
			String strValue = (String) value;
			// The limit of -1 keeps trailing empty lines, so "A\n" gives two rows, the second one
			// blank.
			String[] headers = strValue.split("\n", -1);
			setLayout(new GridLayout(headers.length, 1));
			for (String header : headers) {
				add(createLabel(header));
			}
		}

		LookAndFeel.installBorder(this, "TableHeader.cellBorder");
		// Taking the maximum means a taller header rendered earlier keeps this renderer at that
		// height for all later cells.
		preferredHeight = Math.max(preferredHeight, getLayout().preferredLayoutSize(this).height);

		return this;
	}

	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();

		// Raises a smaller computed size to the stored height, or stores the larger one, so the
		// height never shrinks.
		if (size.height < preferredHeight) {
			size.height = preferredHeight;
		} else {
			preferredHeight = size.height;
		}
		return size;
	}

	private JLabel createLabel(String text) {
		JLabel label = new JLabel(text, SwingConstants.CENTER);
		LookAndFeel.installColorsAndFont(label, "TableHeader.background", "TableHeader.foreground",
				"TableHeader.font");
		return label;
	}
}
