package de.syvalio.db.gui;

import de.syvalio.db.data.WufiMaterial;
import de.syvalio.gui.translation.Translator;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports a material.
 */
public final class Exporter {
    private static final Logger logger = LoggerFactory.getLogger(Exporter.class);

    private Exporter() {
    }

    /**
     * Exports a material to an XML file, asking before an existing file is overwritten.
     *
     * @param material         the material to export
     * @param xmlFile the file to write to
     * @param parent   the window the user interaction is attached to
     */
    public static void export(WufiMaterial material, File xmlFile, Window parent) {
        // Abspeichern
        int value = JOptionPane.YES_OPTION;
        // The user is asked only if the file exists. Otherwise the default YES writes directly.
        // Closing the dialog returns CLOSED_OPTION, so nothing is written.
        if (xmlFile.exists())
            value = JOptionPane.showConfirmDialog(parent, Translator.translate("fileExists.message", new Object[]{xmlFile.getName()}),
                    Translator.translate("fileExists.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (value == JOptionPane.YES_OPTION) {
            // Opening the writer truncates an existing file. The try block closes it before any
            // error dialog appears.
            try (Writer writer = Files.newBufferedWriter(xmlFile.toPath())) {
                // Success returns at once. Both a false result and an IOException fall through to
                // the error dialog, possibly leaving a partly written file.
                if (material.export(writer)) {
                    return;
                }
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
            JOptionPane.showMessageDialog(parent, Translator.translate("export.error"), Translator.translate("error"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
