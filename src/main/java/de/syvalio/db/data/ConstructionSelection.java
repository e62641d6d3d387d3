/*
 * Wraps a construction and its data source for the AWT clipboard under a single JVM-local data
 * flavour whose representation class is ConstructionSelectionData. The flavour is built once in
 * the constructor. getTransferData hands back the same wrapper object for every matching request
 * and rejects any other flavour.
 */
package de.syvalio.db.data;

import de.syvalio.db.IConstruction;
import de.syvalio.db.global.Datasource;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import org.slf4j.LoggerFactory;

public class ConstructionSelection implements Transferable, ClipboardOwner {

    ConstructionSelectionData consSelData;
    DataFlavor constructionClipFlavor;
    DataFlavor[] flavors = new DataFlavor[1];

    public ConstructionSelection(IConstruction data, Datasource datasource) {

        try {
            // The JVM-local MIME type means the object is handed over by reference within this JVM
            // rather than serialized.
            String mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + ConstructionSelectionData.class.getName() + "\"";
            constructionClipFlavor = new DataFlavor(mimeType);
            flavors[0] = constructionClipFlavor;
        } catch (ClassNotFoundException e) {
            LoggerFactory.getLogger(ConstructionSelection.class).error("ClassNotFound: {}", e.getMessage(), e);
        }
        consSelData = new ConstructionSelectionData(data, datasource);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Matches only the flavour built in the constructor, by DataFlavor equality.
        return constructionClipFlavor.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
        if (isDataFlavorSupported(flavor)) {
            return consSelData;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
