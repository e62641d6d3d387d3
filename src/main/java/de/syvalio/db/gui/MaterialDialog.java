/*
 * A dialog for creating or editing a material and assigning it to a catalogue, built on
 * DataDialog. It lays out the name, basic and property panels, plus tabs for hygrothermal
 * functions, info, the thickness list and catalogue assignment. The material being edited is set
 * unlocked while the dialog is open. onGetData produces the result: it takes its lock flag from
 * isUnlocked, rebuilds its layer widths from the thickness panel and copies in the hygro panel
 * values.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IMaterial;
import de.syvalio.db.data.LayerWidth;
import de.syvalio.db.data.LayerWidths;
import de.syvalio.db.data.MaterialData;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.HygrothermalFunction;
import de.syvalio.db.model.Catalogue;
import de.syvalio.gui.JTranslatedTabbedPane;
import de.syvalio.gui.validator.GroupValidator;
import de.syvalio.gui.validator.Validatable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class MaterialDialog extends DataDialog<IMaterial> {
  private static final long serialVersionUID = -2691280661740205045L;
  private static final int HELP_ID = 1003;
  /**
   * Decides only the lock flag of the result; the material being edited is unlocked either way.
   */
  private boolean isUnlocked;
  private final ThicknessPanel thicknessPanel;
  private final HygroPanel hygroPanel;
  private final BasicPanel basicPanel;

  MaterialDialog(final Window owner, final String title, final IMaterial dataToEdit,
      Catalogue catalogue, final boolean isNew, final boolean isUnlocked, DBConnection dbConnection) {
    super(owner, title, dataToEdit, catalogue, MaterialData::new, isNew, dbConnection,
        DBObject.MATERIAL, HELP_ID);
    this.isUnlocked = isUnlocked;
    this.dataToEdit.setIsLocked(false);
    final JPanel namePanel = createNamePanel();
    final JPanel selectPanel = createSelectPanel("name.material");
    final JPanel propPanel = new JPanel();
    propPanel.setLayout(new BoxLayout(propPanel, BoxLayout.LINE_AXIS));
    basicPanel = new BasicPanel(this, dataToEdit);
    final PropertiesPanel propertiesPanel = new PropertiesPanel(dataToEdit, false);
    propPanel.add(basicPanel);
    propPanel.add(propertiesPanel);
    final JPanel catalogPanel = createCatalogPanel();
    namePanel.add(selectPanel);
    namePanel.add(Box.createRigidArea(new Dimension(0, 11)));
    namePanel.add(propPanel);
    final JTabbedPane tabbedPane = new JTranslatedTabbedPane();
    hygroPanel = new HygroPanel(this, true, dataToEdit);
    final InfoMatPanel infoPanel = new InfoMatPanel(dataToEdit, this);
    final LayerWidths widths = dataToEdit.getWidths();
    // When no widths are stored, the single thickness is added as the first entry, unless it is
    // the string "-1".
    if ((widths.getCount() == 0) && (!dataToEdit.getThickness().equals("-1"))) {
      widths.add(dataToEdit.getThickness());
    }
    thicknessPanel = new ThicknessPanel(this, widths);
    tabbedPane.addTab("functions", hygroPanel);
    tabbedPane.addTab("info", infoPanel);
    tabbedPane.addTab("thickness", thicknessPanel);
    tabbedPane.addTab("assignCatalog", catalogPanel);
    tabbedPane.setPreferredSize(new Dimension(884, 320));
    final JScrollPane tabbedScrollPane = new JScrollPane(tabbedPane);
    final Container contentPane = getContentPane();
    contentPane.add(namePanel, BorderLayout.NORTH);
    contentPane.add(tabbedScrollPane, BorderLayout.CENTER);
    contentPane.add(stdButtonPanel, BorderLayout.SOUTH);

    // Unlike LayerFrame, this group also validates the name field and the thickness panel.
    final Validatable groupValidator =
        new GroupValidator(txtFldName, basicPanel, propertiesPanel, hygroPanel, thicknessPanel);
    stdButtonPanel.setValidator(groupValidator);
    this.pack();

    hygroPanel.setHygrothermalFunction(HygrothermalFunction.MOISTURE_STORAGE);
  }

  @Override
  protected IMaterial onGetData(IMaterial newMaterialData) {
    // LayerFrame's paste action passes isUnlocked as true, so materials pasted from it are stored
    // unlocked.
    newMaterialData.setIsLocked(!isUnlocked);
    // A fresh list replaces any existing widths, so entries removed in the thickness panel don't
    // survive.
    final LayerWidths widths = new LayerWidths();
    for (final LayerWidth layerWidth : thicknessPanel.getThicknesses()) {
      widths.add(layerWidth.getValue());
    }
    newMaterialData.setWidths(widths);
    hygroPanel.assignTo(newMaterialData);
    return newMaterialData;
  }

  HygroPanel getHygroPanel() {
    return hygroPanel;
  }

  BasicPanel getBasicPanel() {
    return basicPanel;
  }
}
