/*
 * Single-row table model with one column per layer; each cell shows that layer's thickness as a
 * double in the unit the translator returns. The column count is cached from the list size when
 * the list is set, so it changes only through the constructor or setData.
 */
package de.syvalio.db.model;

import de.syvalio.db.ILayer;
import de.syvalio.db.data.Layer;
import de.syvalio.gui.translation.Translator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class DrawingTableModel extends AbstractTableModel {

    private static final long serialVersionUID = -4791265082455503740L;

    private int anzItems;
    protected List<ILayer> layer = new ArrayList<>();

    public DrawingTableModel(List<ILayer> layer) {
        super();

        anzItems = layer.size();
        this.layer = layer;
    }

    public int getColumnCount() {
        return anzItems;
    }

    public int getRowCount() {
        return 1;
    }

    public String getColumnName(int col) {
        return " ";
    }

    /**
     * The row index is ignored because there is only one row; the column selects the layer.
     */
    public Object getValueAt(int row, int col) {
        return layer.get(col).getThickness().getValue(Translator.unit()).doubleValue();
    }

    public Class getColumnClass(int c) {
        return Layer.class;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public void setData(List<ILayer> layer) {
        // The list is kept, not copied, so if its size changes later the cached count stays stale
        // until setData runs again. No table event is fired here.
        anzItems = layer.size();
        this.layer = layer;
    }
}
