/*
 * A JTable that can select all text in a text-based cell editor when editing starts. This is
 * switched separately for mouse, action and key events. editCellAt starts the edit through JTable,
 * then, if any flag is set, selectAll looks at the triggering event to decide whether to select. A
 * static helper puts the columns of any table into a given identifier order.
 */
package de.syvalio.db.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RXTable extends JTable {

  private static final Logger logger = LoggerFactory.getLogger(RXTable.class);

  private static final long serialVersionUID = 867508876665274237L;
  /**
   * All three flags start false, so by default the table edits like a plain JTable.
   */
  private boolean selectAllForMouseEvent = false;
  private boolean selectAllForActionEvent = false;
  private boolean selectAllForKeyEvent = false;

  public RXTable() {
    this(null, null, null);
  }

  public RXTable(TableModel model) {
    this(model, null, null);
  }

  public RXTable(TableModel model, TableColumnModel columnModel) {
    this(model, columnModel, null);
  }

  public RXTable(TableModel model, TableColumnModel columnModel, ListSelectionModel selectionModel) {
    // Null arguments let JTable create its default models.
    super(model, columnModel, selectionModel);
  }

  public RXTable(int numRows, int numColumns) {
    this(new DefaultTableModel(numRows, numColumns));
  }

  @SuppressWarnings("unchecked")
  public RXTable(Vector rowData, Vector columnNames) {
    this(new DefaultTableModel(rowData, columnNames));
  }

  public RXTable(Object[][] rowData, Object[] columnNames) {
    super(rowData, columnNames);
  }

  @Override
  public boolean editCellAt(int row, int column, EventObject e) {
    // The JTable edit runs first so that the editor component exists when selectAll looks for it;
    // if no editor was installed, selectAll returns without effect.
    boolean result = super.editCellAt(row, column, e);
    if (selectAllForMouseEvent || selectAllForActionEvent || selectAllForKeyEvent) {
      selectAll(e);
    }
    return result;
  }

  private void selectAll(EventObject e) {
    Component editor = getEditorComponent();
    if (!(editor instanceof JTextComponent)) {
      return;
    }
    JTextComponent textComponent = (JTextComponent) editor;
    // An edit without an event selects all text whenever any one of the three flags is set.
    if (e == null) {
      textComponent.selectAll();
      return;
    }
    if (e instanceof KeyEvent && selectAllForKeyEvent) {
      textComponent.selectAll();
    }
    if ((e instanceof KeyEvent && selectAllForKeyEvent)) {
      textComponent.selectAll();
      return;
    }
    if ((e instanceof ActionEvent && selectAllForActionEvent)) {
      textComponent.selectAll();
      return;
    }
    if ((e instanceof MouseEvent && selectAllForMouseEvent)) {
      // SwingUtilities.invokeLater (Runnable) used to run textComponent.selectAll () after
      // Component.requestFocusInWindow () is called in DefaultCellEditor.EditorDelegate.shouldSelectCell (EventObject event).
      // Otherwise the selection in textComponent is cleared in JTextComponent.caretUpdate (CaretEvent e).
      SwingUtilities.invokeLater(textComponent::selectAll);
    }
  }

  /**
   * Sets all three flags at once.
   */
  public void selectAllOnEdit(boolean isSelectAllForEdit) {
    selectAllOnClicking(isSelectAllForEdit);
    selectAllOnF2(isSelectAllForEdit);
    selectAllOnTyping(isSelectAllForEdit);
  }

  public void selectAllOnClicking(boolean isSelectAllForMouseEvent) {
    this.selectAllForMouseEvent = isSelectAllForMouseEvent;
  }

  public void selectAllOnF2(boolean isSelectAllForActionEvent) {
    this.selectAllForActionEvent = isSelectAllForActionEvent;
  }

  public void selectAllOnTyping(boolean isSelectAllForKeyEvent) {
    this.selectAllForKeyEvent = isSelectAllForKeyEvent;
  }

  /**
   * Rearrange the columns of the specified table.
   * <p>
   * The columns must match the columns of the model. Columns that are not found will be ignored.
   *
   * @param table       to reorder
   * @param columnNames columns in expected order
   */

  public static void reorderColumns(JTable table, Object... columnNames) {
    final TableColumnModel model = table.getColumnModel();
    for (int newIndex = 0; newIndex < columnNames.length; newIndex++) {
      try {
        final Object columnName = columnNames[newIndex];
        // getColumnIndex throws IllegalArgumentException for an unknown identifier; it is logged
        // and the loop moves on. For example, with columns A, B, C, calling reorderColumns(t, "C",
        // "A") moves C to 0 and then A stays at 1, giving C, A, B.
        final int index = model.getColumnIndex(columnName);
        model.moveColumn(index, newIndex);
      } catch (IllegalArgumentException e) {
        logger.error(e.getMessage(), e);
      }
    }
  }

}
