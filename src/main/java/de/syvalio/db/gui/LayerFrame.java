/*
 * A window for viewing and editing the material of a layer. The constructor builds a name row with
 * a lock button, a row of basic and property panels, and tabs for hygrothermal functions and info,
 * then applies the material's stored lock state. The name field and the lock flag are bound both
 * ways to the shared IMaterial, so edits flow straight into it. setLocked decides what is
 * editable, and forces the locked state unless the version is commercial. actionPerformed handles
 * paste-to-database, export and import commands, and getData writes the lock flag and hygro panel
 * values back into the same material before returning it.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IMaterial;
import de.syvalio.db.data.MaterialData;
import de.syvalio.db.data.WufiMaterial;
import de.syvalio.db.global.DBConfig;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.DlgOption;
import de.syvalio.db.global.HygrothermalFunction;
import de.syvalio.db.global.WufiVersion;
import de.syvalio.db.model.MaterialModelData;
import de.syvalio.db.util.WUFIBaseFrame;
import de.syvalio.gui.BindingUtil;
import de.syvalio.gui.FormattedField;
import de.syvalio.gui.FormattedTextField;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.JTranslatedTabbedPane;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.validator.GroupValidator;
import de.syvalio.gui.validator.Validatable;
import de.syvalio.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LayerFrame extends WUFIBaseFrame<IMaterial> implements ActionListener {

	private static final long serialVersionUID = 3443755435881275747L;
	private static final Logger logger = LoggerFactory.getLogger(LayerFrame.class);
	private static final int HELP_ID = 1003;
	private static final String TITLE = "label.layerMaterial.data";

	private final EditButtonPanel editButtonPanel;
	private final HygroPanel hygroPanel;
	/**
	 * Its enabled state follows lockedProperty, and getData reads that enabled state back as the
	 * material's lock flag.
	 */
	private final JButton btnLocked;
	private final IMaterial data;
	private final DBConnection dbConnection;
	private BasicPanel basicPanel;
	private PropertiesPanel propertiesPanel;
	private InfoMatPanel infoPanel;
	private final Property<String> nameProperty;
	/**
	 * True means locked. It is bound both ways to the material's locked property and drives the
	 * lock button's enabled state.
	 */
	private final Property<Boolean> lockedProperty = new SimpleBooleanProperty();

	public LayerFrame(final Window owner, final IMaterial data, final DBConnection dbConnection) {
		super(owner, HELP_ID, TITLE);
		this.data = data;
		this.dbConnection = dbConnection;

		// Set the Window layout.
		final Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());

		// Name of the material and Locking
		final JPanel namePanel = new JPanel();
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.PAGE_AXIS));
		namePanel.setBorder(new EmptyBorder(new Insets(11, 11, 11, 11)));
		final JPanel selectPanel = new JPanel();
		selectPanel.setLayout(new BoxLayout(selectPanel, BoxLayout.LINE_AXIS));

		final JLabel lblName = new JTranslatedLabel.Colon("label.layerName");
		final FormattedField txtFldName = new FormattedTextField(0, 256, data.getName());
		txtFldName.setEnabled(false);
		// Giving the same minimum and maximum width of 600 pins the field's width inside the
		// BoxLayout while keeping its preferred height.
		txtFldName.setMinimumSize(new Dimension(600, (int) txtFldName.getPreferredSize().getHeight()));
		txtFldName.setMaximumSize(new Dimension(600, (int) txtFldName.getPreferredSize().getHeight()));
		nameProperty = BindingUtil.textProperty(txtFldName);
		// Because the binding runs both ways, typing in the field and programmatic renames through
		// nameProperty (such as the unlock suffix below) both end up in data.
		Bindings.bindBidirectional(nameProperty, data.nameProperty());
		Bindings.bindBidirectional(lockedProperty, data.lockedProperty());
		BindingUtil.bindDisable(lockedProperty, txtFldName);

		final URL fileLocked = LayerFrame.class.getResource("/de/syvalio/db/resources/icons/stock_lock.png");
		final URL fileOpen = LayerFrame.class.getResource("/de/syvalio/db/resources/icons/stock_lock_open.png");
		final ImageIcon lockedIcon = new ImageIcon(fileLocked);
		final ImageIcon openIcon = new ImageIcon(fileOpen);

		final JPanel btnLockedPanel = new JPanel();
		btnLockedPanel.setLayout(new BoxLayout(btnLockedPanel, BoxLayout.PAGE_AXIS));
		btnLocked = new JButton();
		btnLocked.setIcon(lockedIcon);
		// Commercial versions show the open-lock icon once the button is disabled (unlocked);
		// other versions never unlock, so they keep the locked icon.
		if (dbConnection.wufiVersion().isCommercial()) {
			btnLocked.setDisabledIcon(openIcon);
		} else {
			btnLocked.setDisabledIcon(lockedIcon);
		}
		// The button is enabled only while locked, so clicking it is the unlock action and it
		// disables itself once unlocking succeeds.
		BindingUtil.bindEnable(lockedProperty, btnLocked);
		btnLockedPanel.add(btnLocked);

		selectPanel.add(lblName);
		selectPanel.add(Box.createRigidArea(new Dimension(11, 0)));
		selectPanel.add(txtFldName);
		selectPanel.add(Box.createRigidArea(new Dimension(11, 0)));
		selectPanel.add(btnLockedPanel);

		final JPanel propPanel = new JPanel();
		propPanel.setLayout(new BoxLayout(propPanel, BoxLayout.LINE_AXIS));
		basicPanel = new BasicPanel(this, data);
		propertiesPanel = new PropertiesPanel(data, true);
		propPanel.add(basicPanel);
		propPanel.add(propertiesPanel);

		namePanel.add(selectPanel);
		namePanel.add(propPanel);

		final JTabbedPane tabbedPane = new JTranslatedTabbedPane();
		hygroPanel = new HygroPanel(this, false, data);

		// setLocked(false) returns false only when unlocking really happened, which needs a
		// commercial version. Only then is " - " plus the translated unlocked text appended, e.g.
		// "Brick" becomes "Brick - " followed by that text.
		btnLocked.addActionListener(e -> {
			if (!setLocked(false)) {
				nameProperty.setValue(nameProperty.getValue() + " - " + Translator.translate("name.append.unlocked"));
			}
		});

		infoPanel = new InfoMatPanel(data, this);
		tabbedPane.addTab("functions", hygroPanel);
		tabbedPane.addTab("info", infoPanel);
		tabbedPane.setPreferredSize(new Dimension(884, 320));

		final JScrollPane tabbedScrollPane = new JScrollPane(tabbedPane);
		editButtonPanel = new EditButtonPanel(this);
		contentPane.add(namePanel, BorderLayout.NORTH);
		contentPane.add(tabbedScrollPane, BorderLayout.CENTER);
		contentPane.add(editButtonPanel, BorderLayout.SOUTH);

		// lock this
		setLocked(data.getIsLocked());

		// Only the three panels are validated here; the name field is not part of the group.
		final Validatable groupValidator = new GroupValidator(basicPanel, propertiesPanel, hygroPanel);
		editButtonPanel.setValidator(groupValidator);
		this.pack();

		hygroPanel.setHygrothermalFunction(HygrothermalFunction.MOISTURE_STORAGE);
	}

	/**
	 * Returns the state actually applied. A non-commercial version turns a false request into
	 * true, which the lock button's listener uses to detect a refused unlock. In WUFI2D the design
	 * value is disabled on every call, whatever the lock state.
	 */
	private boolean setLocked(boolean isLocked) {
		if (!dbConnection.wufiVersion().isCommercial()) {
			isLocked = true;
		}
		lockedProperty.setValue(isLocked);
		hygroPanel.enableEditing(!isLocked);
		editButtonPanel.getPasteButton().setEnabled(!isLocked);
		editButtonPanel.getImportButton().setEnabled(!isLocked);
		editButtonPanel.getExportButton().setEnabled(!isLocked);
		if (dbConnection.wufiVersion() == WufiVersion.WUFI2D) {
			propertiesPanel.disableDesignValue();
		}
		return isLocked;
	}

	@Override
	protected JButton useButton() {
		return editButtonPanel.getOkButton();
	}

	@Override
	protected JButton cancelButton() {
		return editButtonPanel.getCancelButton();
	}

	public HygroPanel getHygroPanel() {
		return hygroPanel;
	}

	BasicPanel getBasicPanel() {
		return basicPanel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Commands are matched against translated labels, so a button's action text must equal the
		// translation of its key.
		if (Translator.translate("pasteToDB").equals(e.getActionCommand())) {
			// getData first syncs the lock flag and hygro values into data. The dialog is then
			// opened as not new and unlocked, and its catalogue defaults to the user database's
			// material node. Only on OK is the result pasted into the chosen catalogue and a
			// notice shown.
			final IMaterial currentData = getData();
			final MaterialDialog dlg = new MaterialDialog(this, Translator.translate("new.material"),
					currentData,
					dbConnection.getUserDBNode(DBObject.MATERIAL), false, true, dbConnection);
			dlg.setLocationRelativeTo(this);
			dlg.setVisible(true);
			if (dlg.getOption() == DlgOption.OK) {
				final MaterialModelData newModelData = dbConnection.pasteMaterial(dlg.getCatalogue(),
						dlg.getData(), true);
				JOptionPane.showMessageDialog(this,
						Translator.translate("pasteToDBInfo", newModelData.getData().getName()),
						Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
			}
		} else if (Translator.translate("export").equals(e.getActionCommand())) {
			final WufiMaterial wufiMaterial = new WufiMaterial();
			wufiMaterial.setMaterialData(getData());
			final JFileChooser fc = new JFileChooser(DBConfig.materialFilePath());
			// The suggested file name is the material name plus ".xml", passed through
			// sanitizeFileName.
			fc.setSelectedFile(new File(FileUtils.sanitizeFileName(data.getName() + ".xml")));
			final int returnVal = fc.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				final File xmlFile = fc.getSelectedFile();
				// Remembers the chosen directory so the next file chooser opens there.
				DBConfig.materialFilePath(xmlFile.getParentFile());
				Exporter.export(wufiMaterial, xmlFile, this);
			}
		} else if (Translator.translate("import").equals(e.getActionCommand())) {
			final JFileChooser fc = new JFileChooser(DBConfig.materialFilePath());
			fc.setFileFilter(new FileNameExtensionFilter(Translator.translate("matExtension"), "xml"));
			final int returnVal = fc.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// A copy of the current state is taken before importing, so it can be restored if
				// applying the import fails.
				final IMaterial currentData = new MaterialData(getData());
				final File file = fc.getSelectedFile();
				DBConfig.materialFilePath(file.getParentFile());
				try {
					final WufiMaterial material = WufiMaterial.createInstance(file);
					final IMaterial importedData = material.getMaterialData();
					try {
						// The imported material is applied unlocked. setMaterial wraps any failure
						// in a RuntimeException, which leads here to an error message and a
						// restore of the saved copy.
						setMaterial(importedData, false);
					} catch (RuntimeException ex) {
						JOptionPane.showMessageDialog(this, ex.getMessage(),
								Translator.translate("error"), JOptionPane.ERROR_MESSAGE);
						setMaterial(currentData, false);
					}
				} catch (Exception exception) {
					logger.error("Error creating material out of xml data from {}", file, exception);
					JOptionPane.showMessageDialog(this, Translator.translate("import.error"),
							Translator.translate("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	@Override
	public IMaterial getData() {
		// The lock flag is taken from the button, whose enabled state mirrors lockedProperty.
		data.setIsLocked(btnLocked.isEnabled());
		hygroPanel.assignTo(data);
		return data;
	}

	/**
	 * Keeps the lock state that the incoming material carries.
	 */
	public void setMaterial(final IMaterial material) {
		setMaterial(material, material.getIsLocked());
	}

	/**
	 * Copies into the existing data object rather than replacing it, so the name and lock bindings
	 * made in the constructor still refer to the live object. Panels are refreshed before the lock
	 * state is applied, and any exception is rethrown unchecked.
	 */
	private void setMaterial(final IMaterial material, final boolean setLocked) {
		try {
			data.setMaterial(material);
			hygroPanel.setData(data);
			infoPanel.setData(data);
			setLocked(setLocked);
		} catch (Exception e1) {
			throw new RuntimeException(e1);
		}
	}
}
