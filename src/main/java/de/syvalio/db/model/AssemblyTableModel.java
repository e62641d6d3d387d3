/*
 * Serves the layers of a construction as rows of a table that cannot be edited: a number starting
 * at 1, the material name, and the thickness in the unit system Translator.unit() gives at the
 * time of the call.
 */
package de.syvalio.db.model;

import de.syvalio.db.ILayer;
import de.syvalio.gui.translation.Translator;

import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * Read-only table of the layers of a construction: number, material name and thickness in the current unit system.
 */
public class AssemblyTableModel extends DefaultTableModel {

	private static final long serialVersionUID = -2317062541532460851L;

	protected List<ILayer> layer;

	protected int anzItems;

	public AssemblyTableModel(final List<ILayer> layer) {
		setData(layer);
	}

	public void setData(final List<ILayer> layer) {
		// The row count is taken once here, so layers added to or removed from the list later only
		// show after another setData call; a null list throws here.
		this.anzItems = layer.size();
		this.layer = layer;
	}

	@Override
	public int getRowCount() {
		return anzItems;
	}

	@Override
	public Object getValueAt(final int row, final int col) {
		switch (col) {
			case 0:
				return row + 1;
			case 1:
				return layer.get(row).getMatName();
			default:
				return layer.get(row).getThickness().getValue(Translator.unit()).doubleValue();
		}
	}

	@Override
	public Class<?> getColumnClass(final int col) {
		switch (col) {
			case 0:
				return Integer.class;
			case 1:
				return String.class;
			default:
				return Double.class;
		}
	}

	@Override
	public boolean isCellEditable(final int row, final int col) {
		return false;
	}
}
