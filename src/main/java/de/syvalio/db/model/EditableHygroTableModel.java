/*
 * Backs an editable table of the (x, y) points of one hygrothermal function. Whether a cell can be
 * edited depends on the table-wide flag, the current function id and two switches for the
 * thermal-conductivity functions. Each edit, row insertion, row removal and setData recomputes the
 * duplicate points through coord.checkInvalidatedAndFire and stores them under the current funcId,
 * and duplicates(column) reads them back. setData must run before isCellEditable is asked while
 * the table is editable, because funcId starts null and the switch on it would throw.
 */
package de.syvalio.db.model;

import de.syvalio.db.data.Duplicate;
import de.syvalio.db.data.Function;
import de.syvalio.db.global.Global;
import de.syvalio.db.global.HygrothermalFunction;
import de.syvalio.db.gui.Duplicates;
import de.syvalio.gui.translation.Translator;
import de.syvalio.unit.helper.GuiUnitValue;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class EditableHygroTableModel extends HygroTableModel implements Duplicates {

	private static final long								serialVersionUID	= -4716955044069138460L;
	private static final int								COLUMN_X			= 1;
	private static final int								COLUMN_Y			= 2;
	/**
	 * Set to true by the constructor. When false, isCellEditable refuses every cell.
	 */
	private        boolean tableIsEditable;
	private final BooleanProperty heatCondMoisIsEditable = new SimpleBooleanProperty(false);
	private final BooleanProperty heatCondTempIsEditable = new SimpleBooleanProperty(false);
	private       HygrothermalFunction													funcId;
	/**
	 * One entry per function id. Entries stay when setData switches to another function.
	 */
	private       Map<HygrothermalFunction, Duplicate>									duplicates			= new EnumMap<>(
			HygrothermalFunction.class);

	public EditableHygroTableModel(
			final Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> coord) {
		super(coord);
		this.tableIsEditable = true;
	}

	@Override
	public boolean isCellEditable(final int row, final int col) {
		if (this.tableIsEditable) {
			if (col == 0) {
				return false;
			} else {
				switch (this.funcId) {
					case MOISTURE_STORAGE:
						// The first point's coordinates lock when they are exactly 0.0; e.g. point
						// (0.0, 5) allows only Y, and (0.0, 0.0) allows neither.
						if ((row == 0) && (this.coord.size() > 0)) {
							if (col == COLUMN_X) {
								return this.coord.get(0).getX() != 0.0;
							} else {
								return this.coord.get(0).getY() != 0.0;
							} // col == COLUMN_Y

						} else {
							return true;
						}

					case THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT:
						if (heatCondMoisIsEditable.get()) {
							// With a single point nothing is editable. Otherwise row 0 allows only
							// its Y value.
							if (coord.size() == 1) {
								return false;
							} else {
								return (row != 0) || (col == COLUMN_Y);
							}
						} else {
							return false;
						}
					case WATER_VAPOUR_DIFFUSION_RESISTANCE_FACTOR:
						if (this.coord.size() == 1) {
							return false;
						} else {
							return (row != 0) || (col == COLUMN_Y);
						}

					case LIQUID_TRANSPORT_COEFFICIENT_SUCTION:
					case LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION:
						// Row 0 locks its X only when X is 0.0, while its Y stays editable.
						if ((row == 0) && (this.coord.size() > 0)) {
							if (col == COLUMN_X) {
								return this.coord.get(0).getX() != 0.0;
							} else {
								return true;
							} // col == COLUMN_Y

						} else {
							return true;
						}

					case THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT:
						if (this.heatCondTempIsEditable.get()) {
							if (this.coord.size() == 1) {
								return row != 0;
							}
							// In any row whose X equals notAllowedX in the display unit, as
							// compared by Global.compareDouble, the X cell is locked.
							if (Global.compareDouble(
									this.coord.get(row).getX(Translator.unit()),
									this.notAllowedX.getValue(Translator.unit()).doubleValue()) &&
									col == COLUMN_X) {
								return false;
							} else {
								return true;
							}
						} else {
							return false;
						}

					case ENTHALPY:
						return true;
					default:
						return false;
				}
			}
		} else {
			return false;
		}
	}

	@Override
	public void setValueAt(final Object value, final int row, final int col) {
		// Any column other than X is treated as Y. The value must be a String, or the cast throws.
		if (col == COLUMN_X) {
			this.coord.get(row).setX((String) value);
		} else { // col == COLUMN_Y
			this.coord.get(row).setY((String) value);
		}
		this.duplicates.put(this.funcId, this.coord.checkInvalidatedAndFire());
		fireTableCellUpdated(row, col);
	}

	@Override
	public void setData(
			Function<? extends GuiUnitValue<?>,
					? extends GuiUnitValue<?>> coord) {
		super.setData(coord);
		this.funcId = coord.getId();
		this.duplicates.put(this.funcId, coord.checkInvalidatedAndFire());
	}

	public void addRow(final int index) {
		this.coord.addEmptyItem(index);
		this.anzItems++;
		this.duplicates.put(this.funcId, this.coord.checkInvalidatedAndFire());
		fireTableRowsInserted(index, index);
	}

	public boolean removeRows(final int[] rows) {
		// Works backwards so that earlier removals do not shift later indices. This needs rows
		// sorted ascending, and the duplicates are recomputed once after all removals.
		for (int i = rows.length - 1; i >= 0; i--) {
			this.coord.remove(rows[i]);
			this.anzItems--;
			fireTableRowsDeleted(rows[i], rows[i]);
		}
		this.duplicates.put(this.funcId, this.coord.checkInvalidatedAndFire());
		return true;
	}

	@Override
	public Collection<Double> duplicates(int column) {
		// Returns a fresh empty Duplicate when nothing is stored for the current function yet.
		final Duplicate duplicate = this.duplicates.getOrDefault(this.funcId, new Duplicate());
		switch (column) {
			case COLUMN_X:
				return duplicate.getX();
			case COLUMN_Y:
				return duplicate.getY();
			default:
				return Collections.emptyList();
		}
	}

	public void setTableEditable(boolean isEditable) {
		this.tableIsEditable = isEditable;
	}

	/**
	 * Function ids other than the two thermal-conductivity ones are ignored.
	 */
	public void setHeatConductivityEntriesEditable(
			final HygrothermalFunction func, final boolean isEditable
	) {
		if (func == HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT) {
			heatCondMoisIsEditable.set(isEditable);
		} else if (func == HygrothermalFunction.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT) {
			heatCondTempIsEditable.set(isEditable);
		}
	}

	public Function<? extends GuiUnitValue<?>, ? extends GuiUnitValue<?>> getCoord() {
		return this.coord;
	}

	public Boolean getHeatCondMoisIsEditable() {
		return heatCondMoisIsEditable.get();
	}

	public Boolean getHeatCondTempIsEditable() {
		return heatCondTempIsEditable.get();
	}
}
