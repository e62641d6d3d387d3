/*
 * Configures a single-selection, draggable table for data items and builds its tooltips. On a name
 * cell the tooltip shows the item's name, or, while the key watched by a shared VK_Q dispatcher is
 * pressed and the id is positive, a table of translated names. The plain translation text goes
 * into a static field shared by all tables, and CopyAction reads that field to put the text on the
 * system clipboard. Search-result tables have a data-source column first, which shifts the name
 * column right by one.
 */
package de.syvalio.db.util;

import de.syvalio.db.IData;
import de.syvalio.db.data.Translatable;
import de.syvalio.db.gui.DataFrame;
import de.syvalio.db.gui.MouseTooltipListener;
import de.syvalio.db.gui.renderer.DoubleCellRenderer;
import de.syvalio.db.gui.renderer.IconCellRenderer;
import de.syvalio.db.gui.renderer.StringCellRenderer;
import de.syvalio.db.model.ConsTableModel;
import de.syvalio.db.model.MatTableModel;
import de.syvalio.db.model.ModelData;
import de.syvalio.db.model.WufiTableModel;
import de.syvalio.db.util.dispatcher.ControlKeyEventDispatcher;
import de.syvalio.db.util.dispatcher.KeyDispatcher;
import de.syvalio.gui.JXTable;
import de.syvalio.gui.TranslatedAction;
import de.syvalio.unit.helper.GuiUnitValue;

import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;

public class WUFITable<T extends IData> extends JXTable {

    private static final int TOOL_TIP_OFFSET = 15;

    private static final long serialVersionUID = 1035160089611412763L;

    private static final KeyDispatcher CONTROL_Q_EVENT_DISPATCHER = new ControlKeyEventDispatcher(KeyEvent.VK_Q);
    /**
     * Text of the last translation tooltip, or empty; because it is static, every table and every
     * CopyAction see the same value.
     */
    private static String customToolTip = "";

    private final WufiTableModel<T> tableModel;
    private final DataFrame<T> frame;

    public WUFITable(final DataFrame<T> frame, final WufiTableModel<T> dm) {
        super(dm);
        this.tableModel = dm;
        this.frame = frame;
        setBackground(DBGuiUtil.BACKGROUND_COLOR_EVEN);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setDragEnabled(true);

        addMouseListener(new MouseTooltipListener());

        // The global focus manager passes key events from any component to the shared dispatcher,
        // so getToolTipText can ask whether its key is pressed.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(CONTROL_Q_EVENT_DISPATCHER);

        final TableCellRenderer stringColumnsRenderer = new StringCellRenderer();
        final TableCellRenderer doubleColumnsRenderer = new DoubleCellRenderer();
        final TableCellRenderer iconColumnRenderer = new IconCellRenderer();

        setDefaultRenderer(String.class, stringColumnsRenderer);
        setDefaultRenderer(Double.class, doubleColumnsRenderer);
        setDefaultRenderer(Icon.class, iconColumnRenderer);
        setDefaultRenderer(GuiUnitValue.class, doubleColumnsRenderer);

        // Registration makes Swing call getToolTipText and getToolTipLocation on this table.
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    @Override
    public String getToolTipText(@NotNull MouseEvent event) {
        java.awt.Point p = event.getPoint();
        int row = this.rowAtPoint(p);
        int column = this.columnAtPoint(p);
        String refString = null;

        boolean isSearchResult = frame.isSearchResult();

        if (row != -1) {
            // Rows are mapped to model indices so that sorting or filtering does not show another
            // item's tooltip.
            int index = convertRowIndexToModel(row);
            ModelData<T> data;
            if (tableModel instanceof MatTableModel) {
                data = tableModel.get(index);
            } else if (tableModel instanceof ConsTableModel) {
                data = tableModel.get(index);
            } else {
                throw new IllegalStateException("Update this class");
            }

            // In search results, column 0 shows the data source and clears the shared copy text.
            if (isSearchResult && (column == 0)) {
                customToolTip = "";
                refString = data.getFirstDatasourceName();
            } else {

                int columnIndex;
                if (!isSearchResult) {
                    columnIndex = 0;
                } else {
                    columnIndex = 1;
                }

                // Other columns leave refString null, so no tooltip appears, and customToolTip
                // keeps its previous value.
                if (column == columnIndex) {
                    Integer id = data.getData().getId();
                    // The translated tooltip needs the key pressed and an id above zero; for
                    // example, id 0 falls back to the plain name and empties the copy text.
                    if (CONTROL_Q_EVENT_DISPATCHER.isKeyPressed() && (id > 0)) {
                        Translatable names = tableModel.getTranslatedNames(id);
                        customToolTip = DBGuiUtil.createTranslation(names);
                        refString = DBGuiUtil.createTranslationTable(names);
                    } else {
                        customToolTip = "";
                        refString = data.getData().getName();
                    }

                }

            }

        }
        return refString;
    }

    @Override
    public Point getToolTipLocation(final MouseEvent event) {
        Point p = event.getPoint();
        // Offsets the tooltip 15 pixels right and down from the pointer, so a pointer at (100, 40)
        // puts it at (115, 55).
        return new Point(p.x + TOOL_TIP_OFFSET, p.y + TOOL_TIP_OFFSET);
    }

    public static abstract class CopyAction extends TranslatedAction {

        private static final long serialVersionUID = -1720229147574354923L;

        public CopyAction(String translationKey) {
            super(translationKey);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            this.handleAction(e);
        }

        protected boolean handleAction(ActionEvent e) {

            // Returns false after copying the translation text, and true when nothing was copied,
            // so subclasses can tell whether to copy something else.
            if (!customToolTip.isEmpty()) {
                // set clipboard content
                Toolkit.getDefaultToolkit().getSystemClipboard()
                        .setContents(new StringSelection(customToolTip), null);
                return false;
            }
            return true;
        }

        @Override
        public CopyAction clone() throws CloneNotSupportedException {
            return (CopyAction) super.clone();
        }
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // Lets the table stretch to fill a taller parent, so the empty area below the rows shows
        // the table background; this needs a non-null parent.
        return getPreferredSize().height < getParent().getHeight();
    }
}
