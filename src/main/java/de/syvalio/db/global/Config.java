/*
 * Keeps a single Properties object backed by wufi6.xml in the user's WUFI1D folder, loaded once
 * when the class initializes. Writes go through storeConfig, which does nothing while autoSave is
 * off. Turning autoSave back on stores the current properties at once. The class also hands out
 * file choosers and the file system's default directory.
 */
package de.syvalio.db.global;

import de.syvalio.util.FindPath;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Observable;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config extends Observable {
  /**
   * These fields are read by the constructor, which runs in the static initializer right after
   * them. The config path therefore uses the file name set at that moment, and later changes do
   * not move it.
   */
  static String         configFileName = "wufi6.xml";
  static String         configRoot     = "wufi6";
  private static Config instance       = new Config();
  private final Logger  logger         = LoggerFactory.getLogger(Config.class);

  Properties            p              = new Properties();
  private Path          config;
  private boolean       autoSave       = true;

  /**
   * A failure to create the folder or read the file is only logged. The properties then stay
   * empty, but the singleton is still created.
   */
  private Config() {
    final Path configFolder = FindPath.getPrivateWufiUserPath().resolve("WUFI1D");
    config = configFolder.resolve(configFileName);
    try {
      if (Files.notExists(configFolder)) {
        Files.createDirectories(configFolder);
      }
      loadConfig();
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
    }
  }

  public static JFileChooser getFileChooser(String path) {
    return new JFileChooser(path) {
      private static final long serialVersionUID = 8490215931443195810L;

      @Override
      protected JDialog createDialog(Component parent) throws HeadlessException {
        if (parent instanceof Window) {

        }
        return super.createDialog(parent);
      }

    };
  }

  /**
   * Returns the default directory of the Swing file system view, which is platform dependent.
   */
  public static File getMyDocuments() {
    JFileChooser fileChooser = new JFileChooser();
    FileSystemView fileSystemView = fileChooser.getFileSystemView();
    return fileSystemView.getDefaultDirectory();
  }

  /**
   * A missing file is not an error. The stream is closed on both success and failure, and the
   * IOException is passed up to the constructor.
   */
  private void loadConfig() throws IOException {
    if (Files.exists(config)) {
      final InputStream in = new FileInputStream(config.toFile());
      try {
        p.loadFromXML(in);
        in.close();
      } catch (IOException e) {
        in.close();
        throw e;
      }
    }
  }

  /**
   * Rewrites the whole file as UTF-8 XML, with configRoot as the comment.
   */
  private void storeConfig() throws IOException {
    if (!autoSave)
      return;
    try (OutputStream os = new FileOutputStream(config.toFile())) {
      p.storeToXML(os, configRoot, "UTF-8");
      os.flush();
    }
  }

  public static void setAutoSave(boolean autoSave) {
    instance.autoSave = autoSave;
    if (autoSave) {
      try {
        instance.storeConfig();
      } catch (IOException e) {
        instance.logger.error(e.getMessage(), e);
      }
    }
  }

}
