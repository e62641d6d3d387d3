package de.syvalio.gui;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.Nullable;

/**
 * The base of the tables of the application.
 */
public class JXTable extends JTable {

    private static final long serialVersionUID = 1L;

    public JXTable() {
    }

    /**
     * @param model the data of the table
     */
    public JXTable(@Nullable final TableModel model) {
        super(model);
    }
}
