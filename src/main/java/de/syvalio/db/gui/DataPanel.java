/*
 * A base Swing panel for a table of key/value rows with a context menu; subclasses fill the data
 * through updateData and setTableProperties and supply the menu items. The table can show column 1
 * values as tooltips. While a cell editor is being prepared, it switches a FormattedTableModel
 * into editor format. It also resizes the opened editor to its preferred height. Before the
 * context menu shows, the panel fixes the row selection and swaps between the single-row and
 * multi-row remove item. Validation changes the panel receives are passed on to its own registered
 * listeners.
 */
package de.syvalio.db.gui;

import de.syvalio.db.model.FormattedTableModel;
import de.syvalio.gui.JXTable;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.validator.Validatable;
import de.syvalio.gui.validator.ValidationListener;
import de.syvalio.gui.validator.ValidationListenerHandler;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Panel with a table showing key/value pairs.
 */
public abstract class DataPanel extends JPanel implements TableModelListener, PopupMenuListener, Validatable, ValidationListener {
    protected final JTable table;
    protected final JPopupMenu contextMenu;
    /**
     * Neither remove item is created here. The popup handling swaps one for the other in
     * contextMenu, so a subclass that puts either of them into the menu needs to set both.
     */
    protected JMenuItem removeRow;
    protected JMenuItem removeRows;
    ///Enthält die Fenster Komponente, die das Panel aufnimmt.
    protected final Window parent;
    protected boolean allowEditing;
    /**
     * Holds the listeners registered on this panel; validationChanged fires through it.
     */
    private final ValidationListenerHandler handler = new ValidationListenerHandler();

    public DataPanel(Window parent, boolean allowEditing) {
        // Tooltips for column 1 are off in this variant.
        this(parent, allowEditing, false);
    }

    public DataPanel(final Window parent, final boolean allowEditing, final boolean showToolTip) {
        this.parent = parent;                // Store the owner window

        this.allowEditing = allowEditing;

        // Context menu with additional items
        contextMenu = new JPopupMenu();
        // The panel listens to its own menu so that popupMenuWillBecomeVisible can adjust the
        // selection and the items each time the menu opens.
        contextMenu.addPopupMenuListener(this);

        table = new JXTable() {
            private static final long serialVersionUID = 2536140206744917850L;

            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                Component c = super.prepareRenderer(renderer, row, column);
                // Only when showToolTip is set, and only for column 1: the cell's tooltip becomes
                // the toString of the model value at that cell.
                if (showToolTip)
                    if (c instanceof JComponent && column == 1) {
                        JComponent jc = (JComponent) c;
                        jc.setToolTipText(getValueAt(row, column).toString());
                    }
                return c;
            }

            @Override

            public Component prepareEditor(TableCellEditor editor, int row, int column) {
                FormattedTableModel model = null;
                // Editor format is switched on only for the call to super.prepareEditor, so the
                // editor receives the value in that format. It is switched off right after, so
                // later reads of the model get the normal format again.
                if (dataModel instanceof FormattedTableModel) {
                    model = (FormattedTableModel) dataModel;
                    model.enableEditorFormat(true);
                }
                Component component = super.prepareEditor(editor, row, column);
                if (model != null) {
                    model.enableEditorFormat(false);
                }
                return component;
            }

            @Override
            public boolean editCellAt(int row, int column, EventObject e) {
                // Example: the cell is 16 px high and the editor prefers 22 px; y moves up by (22
                // - 16) / 2 = 3 and the height becomes 22, so the editor overlaps 3 px above and
                // below the cell.
                boolean result = super.editCellAt(row, column, e);
                if (result) {
                    // give the editor its preferred height, centered on the cell
                    Rectangle bounds = getEditorComponent().getBounds();
                    int height = getEditorComponent().getPreferredSize().height;
                    bounds.y -= (height - bounds.height) / 2;
                    bounds.height = height;
                    getEditorComponent().setBounds(bounds);
                }
                return result;
            }
        };

        // With only one contiguous block of rows selectable, getSelectedRowCount tells the popup
        // whether one or several rows are affected.
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);        // Single interval selection mode
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // The count is read before row 0 is selected. So a non-empty table with no selection still
        // takes the single-row branch below.
        int count = table.getSelectedRowCount();
        if (count == 0 && table.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }
        if (count > 1) {
            // The swap happens only while removeRow is actually in the menu, so opening the menu
            // again with several rows selected adds nothing twice; removeRows takes the same
            // position.
            int index = contextMenu.getComponentIndex(removeRow);
            if (index > -1) {
                contextMenu.remove(removeRow);
                contextMenu.add(removeRows, null, index);
            }
        } else {
            // Deferred until the menu has been placed. The menu's top-left corner is converted to
            // table coordinates and the row there is selected, so the row under the click becomes
            // the selection. If that point is on no row, rowAtPoint gives -1 and the selection
            // stays.
            SwingUtilities.invokeLater(() -> {
                Point p = SwingUtilities.convertPoint(contextMenu, new Point(0, 0), table);
                int rowAtPoint = table.rowAtPoint(p);
                if (rowAtPoint > -1) {
                    table.setRowSelectionInterval(rowAtPoint, rowAtPoint);
                }
            });
            // Reverse swap for zero or one selected row, again only if removeRows is currently in
            // the menu.
            int index = contextMenu.getComponentIndex(removeRows);
            if (index > -1) {
                contextMenu.remove(removeRows);
                contextMenu.add(removeRow, null, index);
            }
        }
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    /**
     * Prompt table model to update the displayed data.
     */
    public abstract void updateData();

    /**
     * Set table properties.
     */
    protected abstract void setTableProperties();

    /**
     * Make a menu item with the translated text, using the translation key as action command.
     *
     * @return The menu item.
     */
    protected JMenuItem makeMenuItem(String translationKey, ActionListener listener) {
        // The action command is the untranslated key, so a listener shared by several items can
        // tell them apart regardless of the display language.
        JMenuItem item = new JMenuItem(Translator.translate(translationKey));
        item.addActionListener(listener);
        item.setActionCommand(translationKey);
        return item;
    }

    @Override
    public void addValidationListener(ValidationListener listener) {
        handler.addValidationListener(listener);
    }

    @Override
    public void removeValidationListener(ValidationListener listener) {
        handler.removeValidationListener(listener);
    }

    @Override
    public void validationChanged(boolean validated) {
        // Lets this panel be registered as a listener of a child and relay its state to its own
        // listeners.
        handler.fireValidationChanged(validated);
    }
}
