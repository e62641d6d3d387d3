package de.syvalio.gui;

import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ObjIntConsumer;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Moves or copies rows of a table by drag and drop within the table. The rows are handled by three functions: one
 * makes a transferable of model rows, one inserts copies of a transferable at a row, and one removes the originals
 * after a move.
 */
public class DefaultTransferHandler extends TransferHandler {

    private static final long serialVersionUID = 1L;

    private final transient Function<int[], Transferable> create;
    private final transient ObjIntConsumer<Transferable> copy;
    private final transient Consumer<Transferable> remove;
    /**
     * The rows being dragged, until the drag is done.
     */
    @Nullable
    private transient Transferable exported;

    /**
     * @param create makes a transferable of the given model rows
     * @param copy   inserts copies of the transferable at the given model row
     * @param remove removes the rows of the transferable
     */
    public DefaultTransferHandler(@NotNull final Function<int[], Transferable> create,
            @NotNull final ObjIntConsumer<Transferable> copy, @NotNull final Consumer<Transferable> remove) {
        this.create = create;
        this.copy = copy;
        this.remove = remove;
    }

    @Override
    public int getSourceActions(final JComponent c) {
        return COPY_OR_MOVE;
    }

    @Override
    @Nullable
    protected Transferable createTransferable(final JComponent c) {
        if (!(c instanceof JTable)) {
            return null;
        }
        final JTable table = (JTable) c;
        final int[] rows = Arrays.stream(table.getSelectedRows()).map(table::convertRowIndexToModel).toArray();
        if (rows.length == 0) {
            return null;
        }
        exported = create.apply(rows);
        return exported;
    }

    /**
     * Only drops of rows dragged from this table are taken.
     */
    @Override
    public boolean canImport(final TransferSupport support) {
        final Transferable dragged = exported;
        return support.isDrop() && dragged != null && support.getComponent() instanceof JTable
               && Arrays.stream(dragged.getTransferDataFlavors()).anyMatch(support::isDataFlavorSupported);
    }

    @Override
    public boolean importData(final TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        final JTable table = (JTable) support.getComponent();
        final int viewRow = ((JTable.DropLocation) support.getDropLocation()).getRow();
        final int row = viewRow < 0 || viewRow >= table.getRowCount()
                        ? table.getModel().getRowCount()
                        : table.convertRowIndexToModel(viewRow);
        copy.accept(support.getTransferable(), row);
        return true;
    }

    @Override
    protected void exportDone(final JComponent source, final Transferable data, final int action) {
        if (action == MOVE && data != null) {
            remove.accept(data);
        }
        exported = null;
    }
}
