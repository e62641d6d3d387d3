/*
 * Colors rows of material and construction tables. It stripes unselected rows and sets the text
 * color from the ModelData of the row: its data sources, whether it is deleted, and its id. The
 * row data is read from a fixed column of each known model type, and any other model type raises
 * an IllegalStateException.
 */
package de.syvalio.db.gui.renderer;

import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.Global;
import de.syvalio.db.model.ConsTableModel;
import de.syvalio.db.model.ConstructionModelData;
import de.syvalio.db.model.MatTableModel;
import de.syvalio.db.model.MaterialModelData;
import de.syvalio.db.model.ModelData;
import de.syvalio.db.util.DBGuiUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ColorRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -3390842236812515731L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (isSelected) {
			setForeground(DBGuiUtil.FOREGROUND_COLOR_SELECTED);
		} else {
			setForeground(DBGuiUtil.FOREGROUND_COLOR);
			// Parity uses the view row, so stripes keep alternating after sorting. For example,
			// view row 3 gets the odd background.
			if (row % 2 == 0) {
				setBackground(DBGuiUtil.BACKGROUND_COLOR_EVEN);
			} else {
				setBackground(DBGuiUtil.BACKGROUND_COLOR_ODD);
			}
		}
		// The model column that holds the ModelData is read with the model index, so sorting does
		// not mix up rows.
		int rowIndex = table.convertRowIndexToModel(row);
		ModelData data;
		if (table.getModel() instanceof MatTableModel) {
			data = (MaterialModelData) table.getModel().getValueAt(rowIndex, 8);
		} else if (table.getModel() instanceof ConsTableModel) {
			data = (ConstructionModelData) table.getModel().getValueAt(rowIndex, 2);
		} else {
			throw new IllegalStateException("Update this class");
		}
		// The checks run in order and the first match wins: user-defined rows show dark red, then
		// global user-defined rows, then deleted rows in dark gray, then ids above
		// Global.MAX_IBP_MATNR in orange. Any other row keeps the color set above.
		if (!data.isDeleted() && data.getDataSources().contains(Datasource.USER_DEFINED)) {
			setForeground(DBGuiUtil.DARK_RED);
		} else if (!data.isDeleted() && data.getDataSources().contains(Datasource.GLOBAL_USER_DEFINED)) {
			// if global is not available lightgray
			if (Global.GLOBAL_USERDB_EXISTS.get()) {
				if (isSelected) {
					setForeground(DBGuiUtil.LIGHT_ORANGE);
				} else {
					setForeground(DBGuiUtil.ORANGE);
				}
			} else {
				setForeground(Color.LIGHT_GRAY);
			}
		} else if (data.isDeleted()) {
			setForeground(Color.DARK_GRAY);
		} else if (data.getData().getId() > Global.MAX_IBP_MATNR) {
			if (isSelected) {
				setForeground(DBGuiUtil.LIGHT_ORANGE);
			} else {
				setForeground(DBGuiUtil.ORANGE);
			}
		}
		return this;
	}
}
