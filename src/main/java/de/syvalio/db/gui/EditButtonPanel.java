/*
 * Builds a dialog button bar. The left group holds paste, import and export, which start disabled
 * and send their actions to the owner window. The right group holds ok, cancel and help. When the
 * development system property is set, an extra button switches the unit system that translations
 * use. The owner enables the left buttons and wires ok and cancel through the getters.
 * cancelButton and useButton hand the same two buttons to the ButtonPanel contract.
 */
package de.syvalio.db.gui;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.V6;
import de.syvalio.gui.JTranslatedButton;
import de.syvalio.gui.translation.Translator;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;

/**
 * Button panel with paste, import and export buttons on the left and ok, cancel and help on the right.
 */
public class EditButtonPanel extends ButtonPanel implements ActionListener {
    private static final long serialVersionUID = 1585076688002266201L;
    /**
     * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
     * case.
     */
    private static final Boolean DEVELOPMENT = Boolean.getBoolean("de.syvalio.db.DEVELOPMENT");
    
    private final JButton cancelButton;
    private final JButton okButton;
    private JButton pasteButton;
    private JButton importButton;
    private JButton exportButton;

    public JButton getOkButton() {
        return okButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    public EditButtonPanel(final Window owner) {
        // Make the ButtonPanel
        setLayout(new BorderLayout());

        // Left button panel for paste, import and export
        JPanel leftButtons = new JPanel(leftGridLayout);
        leftButtons.setBorder(new EmptyBorder(new Insets(17, 12, 11, 11)));

        pasteButton = new JVersionedTranslatedButton("pasteToDB");
        // Disabled at first; the owner enables them through the getters once the action applies.
        pasteButton.setEnabled(false);
        // The owner is cast to ActionListener, so a window that does not implement it makes
        // construction throw ClassCastException; all three left buttons report to it.
        pasteButton.addActionListener((ActionListener) owner);

        importButton = new JVersionedTranslatedButton("import");
        importButton.setEnabled(false);
        importButton.addActionListener((ActionListener) owner);

        exportButton = new JVersionedTranslatedButton("export");
        exportButton.setEnabled(false);
        exportButton.addActionListener((ActionListener) owner);

        leftButtons.add(pasteButton);
        leftButtons.add(importButton);
        leftButtons.add(exportButton);

        if (DEVELOPMENT) {
            // toggles between SI and IP units
            Supplier<String> name = () -> Translator.unit().name() + " -> " + getDifferentUnit().name();
            JButton unit = new JButton(name.get());
            unit.addActionListener(e -> {
                Translator.unit(getDifferentUnit());
                unit.setText(name.get());
            });
            leftButtons.add(unit);
        }

        // Button panel to the right - standard buttons
        JPanel rightButtons = new JPanel(rightGridLayout);
        rightButtons.setBorder(new EmptyBorder(new Insets(17, 12, 11, 11)));

        // No listener is added to ok or cancel here; callers attach them through getOkButton and
        // getCancelButton.
        okButton = new JTranslatedButton("ok");
        rightButtons.add(okButton);

        cancelButton = new JTranslatedButton("cancel");
        rightButtons.add(cancelButton);

        JButton helpButton = new JTranslatedButton("help");
        helpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Help is the only right-hand button wired inside this class.
                V6.callCHMHelp();
            }
        });
        rightButtons.add(helpButton);

        add(leftButtons, BorderLayout.WEST);
        add(rightButtons, BorderLayout.EAST);

    }

    @NotNull
    private SystemUnits getDifferentUnit() {
        // A two-way toggle: SI gives IP, and any other unit gives SI.
        return Translator.unit() == SystemUnits.SI ? SystemUnits.IP : SystemUnits.SI;
    }

    public JButton getPasteButton() {
        return pasteButton;
    }

    public JButton getImportButton() {
        return importButton;
    }

    public JButton getExportButton() {
        return exportButton;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public JButton cancelButton() {
	// Returns the same instance as getCancelButton.
	return cancelButton;
    }

    @Override
    public JButton useButton() {
	// The ok button serves as the use button.
	return okButton;
    }
}
