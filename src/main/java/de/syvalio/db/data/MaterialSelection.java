/*
 * Puts a material and its datasource on a clipboard or drag source as one MaterialSelectionData
 * object. It offers a single flavor whose MIME type is the JVM-local object type for that class,
 * so the data moves only within the same JVM. getTransferData returns the same wrapper instance
 * every time the flavor matches and otherwise throws UnsupportedFlavorException.
 */
package de.syvalio.db.data;

import de.syvalio.db.IMaterial;
import de.syvalio.db.global.Datasource;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaterialSelection implements Transferable, ClipboardOwner {

  private static final Logger logger = LoggerFactory.getLogger(MaterialSelection.class);

  MaterialSelectionData matSelData;
  DataFlavor materialClipFlavor;
  DataFlavor flavors[] = new DataFlavor[1];

  public MaterialSelection(IMaterial data, Datasource datasource) {
    try {
      // The class parameter names MaterialSelectionData as the representation class that receivers
      // must ask for.
      String mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + MaterialSelectionData.class.getName() + "\"";
      materialClipFlavor = new DataFlavor(mimeType);
      flavors[0] = materialClipFlavor;
    } catch (ClassNotFoundException e) {
      // On ClassNotFoundException the error is only logged, and both the flavor field and the
      // array entry stay null.
      logger.error("ClassNotFound: {}", e.getMessage(), e);
    }
    // The wrapper is built once here, so every transfer hands out this same instance.
    matSelData = new MaterialSelectionData(data, datasource);
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    // DataFlavor.equals compares MIME type and representation class, so only this JVM-local
    // MaterialSelectionData flavor matches.
    return materialClipFlavor.equals(flavor);
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    if (!isDataFlavorSupported(flavor)) {
      throw new UnsupportedFlavorException(flavor);
    }
    return matSelData;
  }

  @Override
  public void lostOwnership(Clipboard clipboard, Transferable contents) {
  }

}
