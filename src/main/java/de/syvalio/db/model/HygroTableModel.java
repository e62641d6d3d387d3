/*
 * Serves the points of one function as rows of a table that cannot be edited: a number starting at
 * 1, then x and y as the points give them.
 */
package de.syvalio.db.model;

import de.syvalio.db.data.Function;
import de.syvalio.unit.helper.GuiUnitValue;

/**
 * Read-only table of the points of one function: number, x and y in the current unit system.
 */
public class HygroTableModel extends DBTableModel {

	private static final long serialVersionUID = 2719360371955473390L;

	protected Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> coord;

	protected int anzItems;

	public HygroTableModel(final Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> coord) {
		this.coord = coord;
		// The row count is fixed at this moment, so points added to the function later only show
		// after setData.
		this.anzItems = coord.size();
	}

	@Override
	public void setData(final Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> coord) {
		this.coord = coord;
		this.anzItems = coord.size();
	}

	@Override
	public int getRowCount() {
		return anzItems;
	}

	@Override
	public Object getValueAt(final int row, final int col) {
		switch (col) {
			case 0:
				// Row 0 shows as number 1.
				return row + 1;
			case 1:
				return coord.get(row).getXValue();
			default:
				return coord.get(row).getYValue();
		}
	}

	@Override
	public Class<?> getColumnClass(final int col) {
		return col == 0 ? Integer.class : String.class;
	}

	@Override
	public boolean isCellEditable(final int row, final int col) {
		return false;
	}
}
