/*
 * A bottom button bar for a material selection window, with import, export, a thickness combo box,
 * a use button labelled "add" in WUFI2D and "assign" otherwise, cancel and help. It follows an
 * observable current material: the use button is enabled only while that material isn't
 * IMaterial.EMPTY_DATA, and both thickness selection and export act on whatever material the
 * binding holds when the event arrives. setData refills the combo box with a material's widths in
 * sorted order. Cancel and use record dlgOption, then hide and dispose of the parent window.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IMaterial;
import de.syvalio.db.V6;
import de.syvalio.db.data.LayerWidth;
import de.syvalio.db.data.WufiMaterial;
import de.syvalio.db.global.DBConfig;
import de.syvalio.db.global.DlgOption;
import de.syvalio.db.global.Global;
import de.syvalio.db.global.WufiVersion;
import de.syvalio.db.util.Prop;
import de.syvalio.gui.JTranslatedButton;
import de.syvalio.gui.TranslatedUnitLabelBuilder;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javafx.beans.binding.ObjectBinding;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MatButtonPanel extends ButtonPanel implements ActionListener {
	private static final long serialVersionUID = -3510298295243526508L;
	private static final int WIDTH = 80;
	/**
	 * Holds formatted width strings; selecting one writes it as the current material's thickness.
	 */
	private JComboBox<String> lDicke;
	private JButton cancelButton;
	private JButton importButton;
	private JButton exportButton;
	private final ObjectBinding<IMaterial> data;
	private JButton useButton;
	private Window parent;
	/**
	 * Kept so actionPerformed can match the use button's translated command.
	 */
	private String useTranslationKey;

	public MatButtonPanel(final Window parent, final ObjectBinding<IMaterial> data) {
		this.parent = parent;
		this.data = data;
		setLayout(new BorderLayout());
		final JPanel leftButtons = new JPanel(leftGridLayout);
		leftButtons.setBorder(EMPTY_BORDER);
		importButton = new JVersionedTranslatedButton("import");
		// Import and export start disabled; holders enable them through importButton() and
		// exportButton().
		importButton.setEnabled(false);
		// Import is handled by the parent, which must therefore implement ActionListener, or this
		// cast fails during construction.
		importButton.addActionListener((ActionListener) parent);
		exportButton = new JVersionedTranslatedButton("export");
		exportButton.setEnabled(false);
		exportButton.addActionListener(this);
		leftButtons.add(importButton);
		leftButtons.add(exportButton);

		final JPanel rightButtons = new JPanel(rightGridLayout);
		rightButtons.setBorder(EMPTY_BORDER);

		final JLabel lbDicke = new TranslatedUnitLabelBuilder(Prop.THICKNESS).displayDot(true).createSwing();
		lbDicke.setHorizontalAlignment(SwingConstants.RIGHT);

		rightButtons.add(lbDicke);
		final DefaultComboBoxModel<String> comboBoxModel = new DefaultComboBoxModel<>();
		lDicke = new JComboBox<>(comboBoxModel);
		// Preferred, minimum and maximum width are all set to 80, so the combo box keeps that
		// width in any layout.
		lDicke.setPreferredSize(new Dimension(WIDTH, (int) lDicke.getPreferredSize().getHeight()));
		lDicke.setMinimumSize(new Dimension(WIDTH, (int) lDicke.getPreferredSize().getHeight()));
		lDicke.setMaximumSize(new Dimension(WIDTH, (int) lDicke.getPreferredSize().getHeight()));
		lDicke.setBorder(BorderFactory.createLoweredBevelBorder());
		// A fixed command string, unlike the buttons, whose commands are their translated labels.
		lDicke.setActionCommand("thickness");
		lDicke.addActionListener(this);

		rightButtons.add(lDicke);
		useTranslationKey = Global.VERSION == WufiVersion.WUFI2D ? "add" : "assign";
		useButton = new JTranslatedButton(useTranslationKey);
		useButton.addActionListener(this);
		useButton.setEnabled(false);
		rightButtons.add(useButton);
		cancelButton = new JTranslatedButton("cancel");
		cancelButton.addActionListener(this);
		rightButtons.add(cancelButton);

		final JButton helpButton = new JTranslatedButton("help");
		helpButton.addActionListener(e -> V6.callCHMHelp());
		rightButtons.add(helpButton);
		add(leftButtons, BorderLayout.WEST);
		add(rightButtons, BorderLayout.EAST);

		// Fires only on changes, so the use button stays disabled until the bound material first
		// changes to something other than EMPTY_DATA.
		data.addListener((observable, oldValue, newValue) -> {
			useButton.setEnabled(!Objects.equals(newValue, IMaterial.EMPTY_DATA));
		});
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Reads the current material once per event; the cancel and use branches don't use it.
		final IMaterial data = this.data.get();
		if (Translator.translate("cancel").equals(e.getActionCommand())) {
			dlgOption = DlgOption.CANCEL;
			parent.setVisible(false);
			parent.dispose();
		} else if ("thickness".equals(e.getActionCommand())) {
			// Selection changes caused by refilling the model in setData can arrive here; the
			// guard skips them while the model is empty, so no thickness is set from an empty
			// list.
			if (lDicke.getModel().getSize() != 0) {
				data.setThickness((String) lDicke.getSelectedItem());
			}
		} else if (Translator.translate(useTranslationKey).equals(e.getActionCommand())) {
			dlgOption = DlgOption.OK;
			parent.setVisible(false);
			parent.dispose();
		} else if (Translator.translate("export").equals(e.getActionCommand())) {
			final WufiMaterial wufiMaterial = new WufiMaterial();
			wufiMaterial.setMaterialData(data);
			final JFileChooser fc = new JFileChooser(DBConfig.materialFilePath());
			fc.setSelectedFile(new File(FileUtils.sanitizeFileName(data.getName() + ".xml")));
			final int returnVal = fc.showSaveDialog(parent);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				final File xmlFile = fc.getSelectedFile();
				DBConfig.materialFilePath(xmlFile.getParentFile());
				Exporter.export(wufiMaterial, xmlFile, parent);
			}
		}
	}

	@Override
	public JButton cancelButton() {
		return cancelButton;
	}

	public JButton importButton() {
		return importButton;
	}

	public JButton exportButton() {
		return exportButton;
	}

	@Override
	public JButton useButton() {
		return useButton;
	}

	/**
	 * Rebuilds the combo box from scratch: sorts the list returned by getWidths into natural
	 * order, converts each width to Translator's current unit and formats it with
	 * DecimalScientificFormat.
	 */
	public void setData(final IMaterial material) {
		final DecimalScientificFormat dsf = new DecimalScientificFormat();
		final DefaultComboBoxModel<String> cbm = (DefaultComboBoxModel<String>) lDicke.getModel();
		cbm.removeAllElements();
		final List<LayerWidth> widths = material.getWidths().getWidths();
		widths.sort(Comparator.naturalOrder());
		for (final LayerWidth layerWidth : widths) {
			final Double width = layerWidth.getWidth().getValue(Translator.unit()).doubleValue();
			cbm.addElement(dsf.format(width));
		}
	}
}
