/*
 * Read-only table of all materials held in the connection's observable id-to-material map. The
 * constructor copies the map's current values and then listens for changes: an added value is
 * appended as a new row, and a removed value deletes its row, each firing the matching table
 * event. The nine columns are the source name, the material name, an icon, five numeric properties
 * given in the current display unit, and the ModelData itself. Rows are not sorted; they keep the
 * map's order followed by later additions.
 */
package de.syvalio.db.model;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.IMaterial;
import de.syvalio.db.data.Translatable;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.DbId;
import de.syvalio.db.util.Constants;
import de.syvalio.db.util.Prop;
import de.syvalio.gui.translation.Translator;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatTableModel extends AbstractTableModel implements WufiTableModel<IMaterial> {

	private static final long				serialVersionUID	= 3836930071185462980L;
	private static final int				COLUMN_COUNT		= 9;
	private static final Logger				logger				= LoggerFactory.getLogger(
			MatTableModel.class);
	private final DBConnection				dbConnection;
	private final List<ModelData<IMaterial>>	modelData;

	public MatTableModel(final DBConnection dbConnection) {
		this.dbConnection = dbConnection;
		ObservableMap<DbId, ModelData<IMaterial>> idToMaterial = dbConnection.getIdToMaterial();
		this.modelData = new ArrayList<>(idToMaterial.values());
		// When a map entry is replaced, the change reports both an addition and a removal. The new
		// value is appended first and the old one then deleted, so a replaced material moves to
		// the last row.
		idToMaterial.addListener(
				(MapChangeListener.Change<? extends DbId, ? extends ModelData<IMaterial>> change) -> {
			if (change.wasAdded()) {
				logger.trace("add {}", change.getValueAdded());
				add(change.getValueAdded());
			}
			if (change.wasRemoved()) {
				logger.trace("remove {}", change.getValueRemoved());
				this.remove(change.getValueRemoved());
			}
		});
	}

	/**
	 * Returns the new row index, or -1 if the list refused the entry; an ArrayList always accepts
	 * it.
	 */
	private int add(final ModelData<IMaterial> data) {
		int index = -1;
		if (this.modelData.add(data)) {
			index = this.modelData.size() - 1;
			fireTableRowsInserted(index, index);
		}
		return index;
	}

	/**
	 * Finds the row with equals. A value not in the list only logs a warning and returns false.
	 */
	private boolean remove(final ModelData<IMaterial> data) {
		int index = this.modelData.indexOf(data);
		if (index != -1) {
			this.modelData.remove(index);
			fireTableRowsDeleted(index, index);
		} else {
			logger.warn("material {} not found", data);
		}
		return index != -1;
	}

	@Override
	public int indexOf(ModelData<IMaterial> data) {
		return this.modelData.indexOf(data);
	}

	@Override
	public ModelData<IMaterial> get(final int row) {
		return this.modelData.get(row);
	}

	@Override
	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	@Override
	public int getRowCount() {
		return this.modelData == null ?0 :this.modelData.size();
	}

	@Override
	public Object getValueAt(final int row, final int col) {
		// A negative row gives null, while a row at or past the size throws from the list.
		if (row >= 0) {
			final ModelData<IMaterial> data = this.modelData.get(row);
			final IMaterial material = data.getData();
			switch (col) {
				case 0:
					return data.getFirstDatasourceName();
				case 1:
					return material.getName();
				case 2:
					return data.getIcon();
				case 3:
					return material.getDensity().getValue(Translator.unit()).doubleValue();
				case 4:
					return material.getPorosity().getValue(Translator.unit()).doubleValue();
				case 5:
					// heat capacity
					if (material.getEnthalpyTemperatureDependent().getItems().size() >= 2) {
						return Constants.DEFAULT_EMPTY_DOUBLE;
					} else {
						return material.getHeatCapacity().getValue(Translator.unit()).doubleValue();
					}
				case 6:
					return material.getHeatConductivity().getValue(Translator.unit())
							.doubleValue();
				case 7:
					return material.getDiffusionResistance().getValue(Translator.unit())
							.doubleValue();
				case 8:
					return data;
				default:
					break;
			}
		}
		return null;
	}

	@Override
	public String getColumnName(final int col) {
		switch (col) {
			case 0:
				return Translator.translate("source");
			case 1:
				return Translator.translate("name.material");
			case 2:
				return "";
			case 3:
				// Each header puts the unit symbol on a second line in brackets, in the form
				// "name\n[symbol]".
				return Prop.DENS.getLongName(Translator.unit()) + "\n[" +
					   Prop.DENS.getSymbol(Translator.unit()) + "]";
			case 4:
				return Prop.POROS.getLongName(Translator.unit()) + "\n[" +
					   Prop.POROS.getSymbol(Translator.unit()) + "]";
			case 5:
				return Prop.CAP.getShortName(Translator.unit()) + "\n[" +
					   Prop.CAP.getSymbol(Translator.unit()) + "]";
			case 6:
				return "" + Prop.COND.getShortName(Translator.unit()) + "\n[" +
					   Prop.COND.getSymbol(Translator.unit()) + "]";
			case 7:
				// The permeability header uses the short name only in SI units and the long name
				// otherwise.
				if (SystemUnits.SI == Translator.unit()) {
					return "" + Prop.PERM.getShortName(Translator.unit()) + "\n[" +
						   Prop.PERM.getSymbol(Translator.unit()) + "]";
				} else {
					return "" + Prop.PERM.getLongName(Translator.unit()) + "\n[" +
						   Prop.PERM.getSymbol(Translator.unit()) +
						   "]";
				}
			default:
				return "";
		}
	}

	@Override
	public Class getColumnClass(final int col) {
		switch (col) {
			case 0:
				return String.class;
			case 1:
				return String.class;
			case 2:
				return Icon.class;
			case 3:
				return Double.class;
			case 4:
				return Double.class;
			case 5:
				return Double.class;
			case 6:
				return Double.class;
			case 7:
				return Double.class;
			case 8:
				// The last column holds the whole ModelData row object, and its header is the
				// empty default.
				return ModelData.class;
			default:
				return String.class;
		}
	}

	@Override
	public boolean isCellEditable(final int row, final int col) {
		return false;
	}

	@Override
	public Translatable getTranslatedNames(final int id) {
		// Translated names are looked up by integer id among material objects.
		return this.dbConnection.getTranslatedNames(DBObject.MATERIAL, id);
	}

}
