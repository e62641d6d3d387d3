/*
 * Provides the dialog that edits a construction. It puts a name and select panel on top, tabs for
 * assembly, info text and catalogue assignment in a scrollable centre, and the standard buttons
 * below. The use button is driven by a group validator over the name field, the construction and
 * the assembly panel. When the data is collected, the layers from the assembly panel are copied
 * into the new construction.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IConstruction;
import de.syvalio.db.data.ConstructionData;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.model.Catalogue;
import de.syvalio.gui.JTranslatedTabbedPane;
import de.syvalio.gui.validator.GroupValidator;
import de.syvalio.gui.validator.Validatable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class ConstructionDialog extends DataDialog<IConstruction> {
  private static final long serialVersionUID = -2691280661740205045L;
  private static final int HELP_ID = 1018;

  private final AssemblyPanel assemblyPanel;

  ConstructionDialog(Window owner, String title, IConstruction dataToEdit, Catalogue catalogue, boolean isNew, DBConnection dbConnection) {
    super(owner, title, dataToEdit, catalogue, ConstructionData::new, isNew, dbConnection, DBObject.CONSTRUCTION, HELP_ID);

    JPanel namePanel = createNamePanel();
    JPanel selectPanel = createSelectPanel("name.construction");
    JPanel catalogPanel = createCatalogPanel();

    namePanel.add(selectPanel);
    namePanel.add(Box.createRigidArea(new Dimension(0, 11)));

    JTabbedPane tabbedPane = new JTranslatedTabbedPane();
    InfoConsPanel infoPanel = new InfoConsPanel(dataToEdit, true);

    assemblyPanel = new AssemblyPanel(this, dataToEdit, catalogue.getDatasource(), true, dbConnection);
    // Fills the assembly panel before the validator is attached, because setValidator reads the
    // validation state at once.
    assemblyPanel.updateData();

    GroupValidator validator = new GroupValidator(new Validatable[]{txtFldName, dataToEdit, assemblyPanel});
    stdButtonPanel.setValidator(validator);

    tabbedPane.addTab("assembly", assemblyPanel);
    tabbedPane.addTab("infoText", infoPanel);
    tabbedPane.addTab("assignCatalog", catalogPanel);
    // Fixes the preferred size of the tabs; the scroll pane around them lets a smaller window
    // scroll.
    tabbedPane.setPreferredSize(new Dimension(884, 320));

    JScrollPane tabbedScrollPane = new JScrollPane(tabbedPane);
    Container contentPane = getContentPane();
    contentPane.add(namePanel, BorderLayout.NORTH);
    contentPane.add(tabbedScrollPane, BorderLayout.CENTER);
    contentPane.add(stdButtonPanel, BorderLayout.SOUTH);

    pack();
  }

  @Override
  protected IConstruction onGetData(IConstruction newConstructionData) {
    newConstructionData.setLayer(assemblyPanel.getData().getLayer());
    return newConstructionData;
  }
}
