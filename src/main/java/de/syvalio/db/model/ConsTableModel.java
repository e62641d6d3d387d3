/*
 * Table model listing constructions from the connection's observable id map in three columns:
 * source name, construction name and the model data itself. The rows start as a snapshot of the
 * map's values and then follow the map through a listener. Added entries are appended at the end
 * and removed ones are deleted by equality, each firing the matching table event so attached
 * tables redraw. Row order is therefore insertion order, not map order.
 */
package de.syvalio.db.model;

import de.syvalio.db.IConstruction;
import de.syvalio.db.data.Translatable;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.DbId;
import de.syvalio.gui.translation.Translator;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsTableModel extends AbstractTableModel implements WufiTableModel<IConstruction> {
    private static final long serialVersionUID = -4045028773417400165L;
    private static final int COLUMN_COUNT = 3;
    private static final Logger logger = LoggerFactory.getLogger(ConsTableModel.class);

    private final DBConnection dbConnection;
    private final List<ModelData<IConstruction>> modelData;


    public ConsTableModel(DBConnection dbConnection) {
        this.dbConnection = dbConnection;
        ObservableMap<DbId, ModelData<IConstruction>> idToConstruction = dbConnection.getIdToConstruction();
        this.modelData = new ArrayList<>(idToConstruction.values());
        // A replaced key reports both an added and a removed value. The add runs first, so the new
        // row is appended before the old one is taken out.
        idToConstruction.addListener((MapChangeListener<DbId, ModelData<IConstruction>>) change -> {
            if (change.wasAdded()) {
                logger.trace("add {}", change.getValueAdded());
                add(change.getValueAdded());
            }
            if (change.wasRemoved()) {
                logger.trace("remove {}", change.getValueRemoved());
                remove(change.getValueRemoved());
            }
        });
    }

    private int add(ModelData<IConstruction> data) {
        int index = -1;
        // Returns the new row index, or -1 if the list refuses the entry.
        if (modelData.add(data)) {
            index = modelData.size() - 1;
            fireTableRowsInserted(index, index);
        }
        return index;
    }

    private boolean remove(ModelData<IConstruction> data) {
        // Matches by equals, so the first equal entry is removed; a value not in the list is only
        // logged.
        int index = modelData.indexOf(data);
        if (index != -1) {
            modelData.remove(index);
            fireTableRowsDeleted(index, index);
        } else {
            logger.warn("construction {} not found", data);
        }
        return index != -1;
    }

    @Override
    public int indexOf(ModelData<IConstruction> data) {
        return modelData.indexOf(data);
    }

    @Override
    public ModelData<IConstruction> get(int row) {
        return modelData.get(row);
    }

    @Override
    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    @Override
    public int getRowCount() {
        return modelData == null ? 0 : modelData.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Negative rows and unknown columns give null. Column 2 returns the whole model data, in
        // line with its column class.
        if (row >= 0) {
            ModelData<IConstruction> data = modelData.get(row);
            IConstruction construction = data.getData();
            switch (col) {
                case 0:
                    return data.getFirstDatasourceName();
                case 1:
                    return construction.getName();
                case 2:
                    return data;
            }
        }

        return null;
    }

    @Override
    public String getColumnName(int col) {
        // Column 2 gets an empty header. The HTML wrapper centres the translated title and adds a
        // line break.
        switch (col) {
            case 0:
                return "<html><body><div align='center'>"
                        + Translator.translate("source")
                        + "<br></div></body></html>";
            case 1:
                return "<html><body><div align='center'>"
                        + Translator.translate("name.construction")
                        + "<br></div></body></html>";
        }
        return "";
    }

    @Override
    public Class getColumnClass(int col) {
        // Column 2 reports the model data type; any other column falls back to String.
        switch (col) {
            case 0:
            case 1:
                return String.class;
            case 2:
                return ModelData.class;
        }
        return String.class;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public Translatable getTranslatedNames(int id) {
        // Names are looked up per id through the connection, not taken from the rows.
        return dbConnection.getTranslatedNames(DBObject.CONSTRUCTION, id);
    }
}
