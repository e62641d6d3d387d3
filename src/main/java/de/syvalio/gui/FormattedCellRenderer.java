package de.syvalio.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * A table cell renderer that shows numbers in the display format and with the alignment of a {@link FormattedField}.
 */
public class FormattedCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    @NotNull
    private final FormattedField field;

    public FormattedCellRenderer(@NotNull final FormattedField field) {
        this.field = field;
        setHorizontalAlignment(field.getHorizontalAlignment());
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        // colours set for one cell by a subclass must not stay for the next cells
        setForeground(null);
        setBackground(null);
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    @Override
    protected void setValue(final Object value) {
        setText(field.displayText(value));
    }
}
