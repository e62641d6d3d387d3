/*
 * Stores database-side settings in config.properties under the user's Database folder: the
 * material-information flag, the hideOnlyThermal flag, and the last ASCII and material file
 * locations. The singleton reads the file once, and every setter updates the in-memory Properties
 * and rewrites the whole file. The material-information flag is also exposed as a JavaFX
 * BooleanProperty whose listener persists each change, so both binding to it and calling the
 * setter end up in the file.
 */
package de.syvalio.db.global;

import de.syvalio.util.FindPath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBConfig {

  private final Path              configPath;
  private final Properties        p                            = new Properties();
  private final BooleanProperty   includeMaterialInformationProperty;

  private static final String     CONFIG_PROPERTIES            = "config.properties";
  private static final Logger     logger                       = LoggerFactory.getLogger(DBConfig.class);
  private static final String     MATERIAL_INFORMATION_KEY     = "IsMaterialInformationIncluded";
  private static final String     ASCII_FILE_PATH              = "asciiFilePath";
  private static final String     MATERIAL_FILE_PATH           = "materialPath";
  private static final String     HIDE_ONLY_THERMAL            = "hideOnlyThermal";

  /**
   * Declared after logger, so the logger is already assigned when the constructor logs a read
   * error.
   */
  private static final DBConfig   instance                     = new DBConfig();



  /**
   * A missing or unreadable file leaves every key at its default.
   */
  private DBConfig() {
    configPath = FindPath.getPrivateWufiUserPath().resolve("Database").resolve(CONFIG_PROPERTIES);
    if (Files.exists(configPath)) {
      try (InputStream in = Files.newInputStream(configPath)) {
        p.load(in);
      } catch (IOException e) {
        logger.error(e.getMessage(), e);
      }
    }
    includeMaterialInformationProperty = new SimpleBooleanProperty(
        Boolean.parseBoolean(p.getProperty(MATERIAL_INFORMATION_KEY, "false")));
    // The listener reads the static instance only when a change fires, which is after static
    // initialization has assigned it. Setting the value it already holds fires no change, so
    // nothing is written.
    includeMaterialInformationProperty.addListener(
        (observable, oldValue, newValue) -> instance.setAndStore(MATERIAL_INFORMATION_KEY, Boolean.toString(newValue)));
  }

  /**
   * An IOException is only logged. The new value stays in memory but is not persisted.
   */
  private void store() {
    try (OutputStream out = Files.newOutputStream(configPath)) {
      p.store(out, null);
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
    }
  }

  private void setAndStore(String key, String value) {
    p.setProperty(key, value);
    store();
  }

  public static boolean includeMaterialInformation() {
    return instance.includeMaterialInformationProperty.get();
  }

  public static BooleanProperty includeMaterialInformationProperty() {
    return instance.includeMaterialInformationProperty;
  }

  public static void includeMaterialInformation(boolean include) {
    instance.includeMaterialInformationProperty.set(include);
  }

  /**
   * Defaults to true when the key is absent.
   */
  public static boolean hideOnlyThermal() {
    return Boolean.parseBoolean(instance.p.getProperty(HIDE_ONLY_THERMAL, "true"));
  }

  public static void hideOnlyThermal(boolean hide) {
    instance.setAndStore(HIDE_ONLY_THERMAL, Boolean.toString(hide));
  }

  /**
   * An absent key falls back to the file system's default directory. A stored path is returned as
   * is, without checking that it exists.
   */
  public static File asciiFilePath() {
    final String path = instance.p.getProperty(ASCII_FILE_PATH);
    if (path == null)
      return defaultLocation();
    return new File(path);
  }

  /**
   * path must not be null, since toString is called on it.
   */
  public static void asciiFilePath(File path) {
    instance.setAndStore(ASCII_FILE_PATH, path.toString());
  }

  public static File materialFilePath() {
    final String path = instance.p.getProperty(MATERIAL_FILE_PATH);
    if (path == null)
      return defaultLocation();
    return new File(path);
  }

  public static void materialFilePath(File path) {
    instance.setAndStore(MATERIAL_FILE_PATH, path.toString());
  }

  private static File defaultLocation() {
    final JFileChooser fileChooser = new JFileChooser();
    final FileSystemView fileSystemView = fileChooser.getFileSystemView();
    return fileSystemView.getDefaultDirectory();
  }
}
