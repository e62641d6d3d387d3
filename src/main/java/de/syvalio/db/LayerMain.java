/*
 * Opens a layer editor for one material: it reads material.xml if present, otherwise starts from a
 * new unlocked MaterialData, then shows a LayerFrame always on top.
 */
package de.syvalio.db;

import de.syvalio.db.data.MaterialData;
import de.syvalio.db.data.WufiMaterial;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.gui.LayerFrame;

import java.io.File;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LayerMain extends AbstractMain {
  /**
   * Shadows the inherited logger, so messages here are logged under LayerMain.
   */
  private static final Logger logger = LoggerFactory.getLogger(LayerMain.class);

  @Override
  protected void createAndShowGUI() {
    IMaterial data;
    // A relative path, so it resolves against the process working directory.
    final File file = new File("material.xml");
    if (file.exists()) {
      try {
        WufiMaterial material = WufiMaterial.createInstance(file);
        data = material.getMaterialData();
      } catch (Exception e) {
        logger.error(e.getMessage(), e);
        // This runs on the event thread via invokeLater, so the exception goes to that thread's
        // handler and no frame is shown.
        throw new IllegalStateException(e);
      }
    } else {
      data = new MaterialData();
      data.setIsLocked(false);
    }
    final DBConnection dbConnection = DBConnection.getInstance();
    final LayerFrame frame = new LayerFrame(new JFrame(), data, dbConnection);
    frame.setAlwaysOnTop(true);
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setDefaultCloseHandler();
    frame.pack();
    // Center of screen
    frame.setLocationRelativeTo(null);
    frame.getHygroPanel().requestFocusInWindow();
    frame.setVisible(true);
  }

  public static void main(String[] args) {
    new LayerMain();
  }
}
