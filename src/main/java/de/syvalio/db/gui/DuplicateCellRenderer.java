/*
 * Renders table cells through the formatted renderer and adds a 2 px left margin. A cell turns
 * pink when its value, parsed back into a number, is among the values the table model reports as
 * duplicates for that column. Cells the model marks as not editable are drawn in the disabled
 * label colour. A column predicate limits which columns take part in the duplicate check.
 */
package de.syvalio.db.gui;

import de.syvalio.gui.FormattedCellRenderer;
import de.syvalio.gui.FormattedField;
import de.syvalio.gui.translation.format.DecimalScientificFormat;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks for duplicates in the collection for each row in the given columns.
 */
public class DuplicateCellRenderer extends FormattedCellRenderer {
    private static final Logger logger = LoggerFactory.getLogger(DuplicateCellRenderer.class);

    private static final long serialVersionUID = 6897582422496531546L;
    /**
     * Parses the cell value's text back into a number so it can be compared with the model's
     * Double duplicates.
     */
    private final NumberFormat nf = new DecimalScientificFormat();
    private final Color disabledColor = UIManager.getColor("Label.disabledForeground");
    
    private final Predicate<Integer> columnMatcher;

    public DuplicateCellRenderer(@NotNull FormattedField formattedField) {
        // Without a predicate every column is checked.
        this(formattedField, i -> true);
    }

    public DuplicateCellRenderer(@NotNull FormattedField formattedField, Predicate<Integer> columnMatcher) {
        super(formattedField);
        this.columnMatcher = columnMatcher;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (comp instanceof JComponent) {
            Border border = ((JComponent) comp).getBorder();
            // The border set by the superclass is kept and a 2 px left inset is added inside it.
            Border margin = new EmptyBorder(0, 2, 0, 0);
            ((JComponent) comp).setBorder(new CompoundBorder(border, margin));
            TableModel model = table.getModel();
            // The check runs only for columns the predicate accepts, and only if the model
            // implements Duplicates.
            if (columnMatcher.test(column) && model instanceof Duplicates) {
                Collection<Double> duplicates = ((Duplicates) model).duplicates(column);
                try {
                    // The value's String form is parsed and looked up as a Double. If the model
                    // lists 2.5 for this column, a cell showing 2.5 turns pink. Text that does not
                    // parse is logged and the background is left as set.
                    if (duplicates.contains(nf.parse(String.valueOf(value)).doubleValue())) {
                        comp.setBackground(Color.PINK);
                    }
                } catch (ParseException e) {
                    logger.error(e.getMessage(), e);
                }
            }
            // Non-editable cells get the look-and-feel's disabled label foreground.
            if (model != null && !model.isCellEditable(row, column)) {
                comp.setForeground(disabledColor);
            }
        }
        return comp;
    }
}
