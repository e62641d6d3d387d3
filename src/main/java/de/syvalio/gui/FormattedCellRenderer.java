package de.syvalio.gui;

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
    protected void setValue(final Object value) {
        setText(field.displayText(value));
    }
}
