/*
 * Abstract modal dialog for editing or creating one IData item inside a catalogue. The constructor
 * builds the name field, the button panel and a catalogue tree, with the given catalogue expanded
 * and selected. Subclasses lay out their content with the three panel factories, all of which
 * share the same name field and tree. After the dialog closes, getOption gives the pressed button
 * and getCatalogue gives the selected catalogue. getData takes the value produced by the
 * subclass's copy function, applies the entered name, and hands it to onGetData for the remaining
 * fields.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IData;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.DlgOption;
import de.syvalio.db.model.Catalogue;
import de.syvalio.db.util.HelpHandler;
import de.syvalio.gui.FormattedTextField;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.translation.Translator;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.util.function.Function;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

//######################################################################################################################

public abstract class DataDialog<T extends IData> extends JDialog {

	private static final long serialVersionUID = 8652638726467309546L;

	final T dataToEdit;
	final boolean isNew;
	final StdButtonPanel stdButtonPanel;
	final FormattedTextField txtFldName;
	private final UserDBTree userDBTree;
	/**
	 * getData applies the name to the value this function returns, not to dataToEdit itself.
	 */
	private final Function<T, T> createCopy;

	//----------------------------------------------------------------------------------------------------------------
	DataDialog(
			Window         owner
			, String		   title
			, T dataToEdit
			, Catalogue		   catalogue
			, Function<T, T> createCopy
			, boolean		   isNew
			, DBConnection dbConnection
            , DBObject dbObject
            , final int        helpId
            ) {
		// Default modality makes the dialog modal, so showing it blocks the caller until it
		// closes.
		super(owner, title, Dialog.DEFAULT_MODALITY_TYPE);

		this.createCopy = createCopy;

		// The help context for helpId is tied to window focus.
		addWindowFocusListener(new HelpHandler(helpId));
		this.dataToEdit      = dataToEdit;
		this.isNew           = isNew;

		stdButtonPanel = new StdButtonPanel(this);

		// The field is prefilled with the current name.
		txtFldName = new FormattedTextField(0, 256, dataToEdit.getName());

		// The tree is built for the catalogue's datasource.
		userDBTree = new UserDBTree(dbObject, catalogue.getDatasource(), dbConnection);
		// The root row is expanded, then the path to the catalogue is expanded and selected, so
		// getCatalogue returns it unless the user picks another node.
		userDBTree.expandRow(0);
		final DefaultTreeModel treeModel = userDBTree.getModel();
		final TreePath pathToSelect = new TreePath(treeModel.getPathToRoot(catalogue));
		userDBTree.expandPath(pathToSelect);
		userDBTree.setSelectionPath(pathToSelect);

		// BorderLayout is set here; subclasses add the panels.
		getContentPane ().setLayout(new BorderLayout());
	}

	@NotNull
	final JPanel createNamePanel() {
		final JPanel namePanel = new JPanel();
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.PAGE_AXIS));
		namePanel.setBorder(new EmptyBorder(new Insets(17, 12, 11, 11)));
		return namePanel;
	}

	@NotNull
	final JPanel createSelectPanel(final String translationKey) {
		final JPanel selectPanel = new JPanel();
		selectPanel.setLayout(new BoxLayout(selectPanel, BoxLayout.LINE_AXIS));
		// The label text comes from the translation key and ends with a colon.
		final JLabel lblName = new JTranslatedLabel.Colon(translationKey);
		selectPanel.add(lblName);
		selectPanel.add(Box.createRigidArea   (new Dimension(11, 0)));
		selectPanel.add(txtFldName);
		selectPanel.add(Box.createRigidArea   (new Dimension(11, 0)));
		return selectPanel;
	}

	@NotNull
	final JPanel createCatalogPanel() {
		final JPanel catalogPanel = new JPanel();
		catalogPanel.setLayout(new BoxLayout(catalogPanel, BoxLayout.LINE_AXIS));

		// The shared tree is wrapped in a scroll pane with a preferred size of 300 by 300.
		final JScrollPane treeScrollPane = new JScrollPane(userDBTree);
		treeScrollPane.setPreferredSize(new Dimension(300, 300));
		catalogPanel.add(treeScrollPane);
		catalogPanel.setBorder(new EmptyBorder(11, 11, 11, 11));
		return catalogPanel;
	}

	//----------------------------------------------------------------------------------------------------------------
	public final DlgOption getOption() {return stdButtonPanel.getOption();}

	//----------------------------------------------------------------------------------------------------------------
    public final  T getData() {
		final T data = createCopy.apply(dataToEdit);
		// A new item whose name is unchanged, ignoring surrounding spaces, gets a suffix: "Brick"
		// becomes "Brick - " followed by the translation of "name.append.new". Otherwise the field
		// text is used as typed, untrimmed.
		if(isNew && dataToEdit.getName().trim().equals(txtFldName.getText().trim())) {
			data.setName(dataToEdit.getName() + " - " + Translator.translate("name.append.new"));
		}
		else
			data.setName(txtFldName.getText());
		// The subclass fills its own fields on the copy and returns the final value.
		return onGetData(data); //concrete data for dialog!!!
	}

	//----------------------------------------------------------------------------------------------------------------
	abstract T onGetData(final T data);

	//----------------------------------------------------------------------------------------------------------------
	public final Catalogue getCatalogue() {
		// Null when the tree has no selection.
		return (Catalogue)userDBTree.getLastSelectedPathComponent();
	}

	//----------------------------------------------------------------------------------------------------------------
}
