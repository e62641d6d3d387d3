/*
 * Base table model whose subclasses format numbers with `dsf`. enableEditorFormat switches it
 * between a fixed pattern for display, e.g. 1.234567 shown as "1.23457", and a scientific format
 * shared by all instances for editing.
 */
package de.syvalio.db.model;

import de.syvalio.gui.translation.format.DecimalScientificFormat;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.table.DefaultTableModel;

public class FormattedTableModel extends DefaultTableModel {

    private static final long serialVersionUID = -2586909144673286382L;

    private static final NumberFormat RENDER_FORMAT = new DecimalFormat("0.0####");
    private static final NumberFormat EDIT_FORMAT = new DecimalScientificFormat();

    protected NumberFormat dsf = RENDER_FORMAT;

    public void enableEditorFormat(final boolean enable) {
        dsf = enable ? EDIT_FORMAT : RENDER_FORMAT;
    }
}
