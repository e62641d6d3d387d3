/*
 * Puts a list of layers into a LayersTransferData and offers it for clipboard or drag-and-drop
 * transfer under one JVM-local data flavor. Only that flavor is accepted. The wrapped object
 * itself is returned, so a receiver in the same JVM gets it without serialization.
 */
package de.syvalio.db.data;

import de.syvalio.db.ILayer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferableLayers implements Transferable, ClipboardOwner {
    private static final Logger logger = LoggerFactory.getLogger(TransferableLayers.class);
    public static final DataFlavor LAYERS_FLAVOR;
    private static final DataFlavor[] FLAVORS;

    static {
        try {
            LAYERS_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=\""
                    + LayersTransferData.class.getName() + "\"");
        } catch (ClassNotFoundException e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }

        FLAVORS = new DataFlavor[]{LAYERS_FLAVOR};
    }

    private final LayersTransferData data;

    public TransferableLayers(List<ILayer> layers) {
        this.data = new LayersTransferData(layers);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return LAYERS_FLAVOR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
        // Any other flavor raises UnsupportedFlavorException, as the Transferable contract
        // requires.
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return this.data;
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {

    }
}
