package de.syvalio.gui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

/**
 * A table cell editor around a {@link FormattedField}. Its value is the text of the field. Editing stops only while the
 * text is valid; when editing is cancelled, the field gets back the text it started with.
 */
public class FormattedCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;

    @NotNull
    private final FormattedField field;
    @NotNull
    private String originalText = "";

    public FormattedCellEditor(@NotNull final FormattedField field) {
        super(field);
        this.field = field;
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
            final int row, final int column) {
        final Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        if (value instanceof Number && field.getFormatterFactory() != null) {
            field.setValue(value);
        }
        originalText = field.getText();
        return component;
    }

    @Override
    public boolean stopCellEditing() {
        return field.isValidated() && super.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        field.setText(originalText);
        super.cancelCellEditing();
    }
}
