/*
 * Provides a Swing window for browsing, searching and editing construction records, built on the
 * generic DataFrame base, which supplies the table, tree, row sorter, clipboard and selection
 * bindings used here. The constructor binds keyboard shortcuts to a fixed set of action objects,
 * and the context menus reuse those same instances, so enabling or disabling an action affects
 * both the shortcut and the menu entry. Copy and cut each put a ConstructionSelection on the
 * clipboard, set the shared copy flag and enable paste. Paste reads that flag to choose between
 * copying and moving, then disables itself again. The search rebuilds the row filter from the
 * typed terms, and updateTabbedPanes pushes the chosen construction into the assembly and info
 * tabs.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IConstruction;
import de.syvalio.db.actions.ConstructionAction;
import de.syvalio.db.data.ConstructionData;
import de.syvalio.db.data.ConstructionSelection;
import de.syvalio.db.data.ConstructionSelectionData;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.DbId;
import de.syvalio.db.global.Global;
import de.syvalio.db.model.Catalogue;
import de.syvalio.db.model.ConsTableModel;
import de.syvalio.db.model.ConstructionModelData;
import de.syvalio.db.model.ModelData;
import de.syvalio.db.model.WufiTableModel;
import de.syvalio.db.util.DisplayList;
import de.syvalio.db.util.WUFITable;
import de.syvalio.gui.JTranslatedLabel;
import de.syvalio.gui.JTranslatedTabbedPane;
import de.syvalio.gui.TranslatedAction;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.DefaultColor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javafx.beans.binding.ObjectBinding;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specialises DataFrame for IConstruction; the rows' model objects sit in column
 * COLUMN_MODEL_DATA, which the search filters read.
 */
public class DBConsFrame extends DataFrame<IConstruction> {

	private static final long serialVersionUID = -6276334553576442139L;

	private static final String DEFAULT_CONS_SEARCH_TEXT = "search.defaultText.construction";
	private static final Logger logger = LoggerFactory.getLogger(DBConsFrame.class);

	private static final String TITLE = "title.construction";

	private InfoConsPanel infoConsPanel;
	private ButtonPanel buttonPanel;
	private AssemblyPanel assemblyPanel;

	private JLayeredPane tablePane;
	private JPanel hintPanel;

	/**
	 * These instances are registered in the key maps and also handed to the context-menu builders,
	 * so one setEnabled call governs both the shortcut and the menu item.
	 */
	private final Action cutConstructionAction = new CutConstructionAction();
	private final Action copyConstructionAction = new CopyConstructionAction();
	private final Action changeConstructionAction = new ChangeConstructionAction();
	private final Action pasteConstructionAction = new PasteConstructionAction();
	private final Action deleteConstructionAction = new DeleteConstructionAction();
	private final Action newConstructionAction = new NewConstructionAction();

	private final ConstructionAction constructionAction;

	/**
	 * True after a copy and false after a cut; paste uses it to call doCopy or doMove. Paste
	 * starts disabled and only copy or cut enable it, so the flag is always set by one of them
	 * before a paste runs.
	 */
	private boolean copy;

	private static final int HELP_ID = 1002;
	/**
	 * Model column holding the ModelData object for a row; each search filter reads
	 * entry.getValue(2) and casts it.
	 */
	private static final int COLUMN_MODEL_DATA = 2;

	public DBConsFrame(final Window owner, final DBConnection dbConnection) {
		super(owner, HELP_ID, TITLE, DEFAULT_CONS_SEARCH_TEXT, new DisplayList(), DBObject.CONSTRUCTION, dbConnection,
				new ConsTableModel(dbConnection), dbConnection.getIdToConstruction(), ConstructionData::new, ConstructionData::new,
				COLUMN_MODEL_DATA);
		// The transfer handler gets the supplier dataClone::get rather than a value, so each
		// transfer reads the construction cloned at that moment.
		table.setTransferHandler(new TableConstructionTransferHandler(dbTree, dbConnection, dataClone::get));
		constructionAction = new ConstructionAction(dbConnection);

		// Nothing is on the clipboard yet, so paste stays off until a copy or cut enables it.
		pasteConstructionAction.setEnabled(false);
		// "strg+v" - Taste am KonstruktionTree für einen Kopiervorgang
		final var ctrlVPressed = KeyStroke.getKeyStroke("control V");
		final var pasteActionKey = "einfügen";
		// Ctrl+V is bound on the tree, not the table, because paste targets the catalogue node
		// selected in the tree.
		dbTree.getInputMap()
			.put(ctrlVPressed, pasteActionKey);
		dbTree.getActionMap()
			.put(pasteActionKey, pasteConstructionAction);

		// Zeilengroesse der Konstruktionstabelle setzen
		table.setRowHeight(20);

		// Entf - Taste fuer Konstruktionstabelle
		final var entfPressed = KeyStroke.getKeyStroke("DELETE");
		final var deleteActionKey = "löschen";
		// Delete, Ctrl+C and Ctrl+X go on the table because they act on the selected construction
		// row.
		table.getInputMap()
			.put(entfPressed, deleteActionKey);
		table.getActionMap()
			.put(deleteActionKey, deleteConstructionAction);

		final var ctrlCPressed = KeyStroke.getKeyStroke("control C");
		final var copyActionKey = "kopieren";
		table.getInputMap()
			.put(ctrlCPressed, copyActionKey);
		table.getActionMap()
			.put(copyActionKey, copyConstructionAction);

		final var ctrlXPressed = KeyStroke.getKeyStroke("control X");
		final var cutActionKey = "ausschneiden";
		table.getInputMap()
			.put(ctrlXPressed, cutActionKey);
		table.getActionMap()
			.put(cutActionKey, cutConstructionAction);

		// tablePane and hintPanel are assigned only in createPanel; the hint starts hidden behind
		// the table until showRightClickHint brings it forward.
		tablePane.moveToBack(hintPanel);

		// Runs last, once the tree key bindings and table settings above are in place.
		selectDefaultCatalog();
	}

	@Override
	protected JButton useButton() {
		return buttonPanel.useButton();
	}

	@Override
	protected JButton cancelButton() {
		return buttonPanel.cancelButton();
	}

	@Override
	protected RowFilter<WufiTableModel<IConstruction>, Integer> getDefaultRowFilter() {
		return noRecycleFilter;
	}

	/**
	 * Soft delete, applied only when the construction id is negative; for any other id this method
	 * does nothing and shows no message. After a confirmed delete the recycle-bin restore action
	 * is enabled and the recycle node refreshed so the item appears there, then the tabs are
	 * cleared with EMPTY_DATA.
	 */
	private void deleteConstruction(Datasource datasource) {
		final IConstruction data = getData();

		if (data.getId() < 0) {
			int value = JOptionPane.showConfirmDialog(this, data.getName() + ": "
					+ Translator.translate("deleteQuestion.construction"), Translator.translate("warning"), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (value == JOptionPane.YES_OPTION) {
				constructionAction.doDelete(datasource, data);
				// Enable restore in recycle bin
				dbTree.getRecycleBinAction()
					.setEnabled(true);
				dbTree.doRefresh(dbConnection.getRecycleDBNode(DBObject.CONSTRUCTION));

				updateTabbedPanes(IConstruction.EMPTY_DATA);
			}
		}
	}

	/**
	 * Unlike the soft delete, this does not check the sign of the id; the key for doErase is built
	 * from the first datasource of the selected model data plus the construction id.
	 */
	private void deleteConstructionPermanently() {
		final var constructionModelData = selectedModelData.get();
		final IConstruction data = constructionModelData.getData();
		int value = JOptionPane.showConfirmDialog(this,
				data.getName() + ": " + Translator.translate("deleteQuestion.permanent.construction"), Translator.translate("warning"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (value == JOptionPane.YES_OPTION) {
			final var dbId = new DbId(constructionModelData.getFirstDatasource(), data.getId());
			constructionAction.doErase(dbId);

			updateTabbedPanes(IConstruction.EMPTY_DATA);
		}
	}

	/**
	 * All three dialogs share ConstructionDialog; only newConstruction passes true as the fifth
	 * argument, and each goes through a different base helper (newData, createData, changeData).
	 */
	private void newConstruction() {
		newData((data, catalogue) -> new ConstructionDialog(this, Translator.translate("new.construction"), data, catalogue, true, dbConnection),
				constructionAction);

	}

	private void createConstruction() {
		// Create starts from a blank ConstructionData whose name is preset to the translated
		// "newConstruction" text.
		IConstruction dlgData = new ConstructionData();
		dlgData.setName(Translator.translate("newConstruction"));

		createData(dlgData,
				(data, catalogue) -> new ConstructionDialog(this, Translator.translate("create.construction"), data, catalogue, false, dbConnection),
				constructionAction);
	}

	private void changeConstruction() {
		changeData((data, catalogue) -> new ConstructionDialog(this, Translator.translate("change.construction"), data, catalogue, false, dbConnection),
				constructionAction);
	}

	@Override
	protected JPanel createPanel(JTable consTable, ObjectBinding<IConstruction> data) {

		// The hint panel and the table's scroll pane are both added to cell 0,0 with fill BOTH and
		// weight 1, so they cover the same area. moveToFront and moveToBack then decide which one
		// paints on top. The hint is not opaque, so when it is in front the table still shows
		// around the label.
		tablePane = new JLayeredPane();

		// Hinweis-Panel ueber der Tabelle
		hintPanel = new JPanel();
		hintPanel.setLayout(new BoxLayout(hintPanel, BoxLayout.LINE_AXIS));
		hintPanel.setOpaque(false);
		final var hintLabel = new JTranslatedLabel("label.rightClick.here");
		hintLabel.setEnabled(false);
		hintPanel.add(Box.createHorizontalGlue());
		hintPanel.add(hintLabel);
		hintPanel.add(Box.createHorizontalGlue());

		// Layout-Manager
		tablePane.setLayout(new GridBagLayout());
		final var gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;
		gc.weighty = 1;
		tablePane.add(hintPanel, gc, 1);

		// Tabelle erzeugen
		final var tableScrollPane = new JScrollPane(consTable);
		tablePane.add(tableScrollPane, gc, 1);

		// set assemblyPanel
		final var tabbedPane = new JTranslatedTabbedPane();
		final IConstruction construction = data.get();
		infoConsPanel = new InfoConsPanel(construction, false);
		assemblyPanel = new AssemblyPanel(this, construction, Datasource.USER_DEFINED, false, dbConnection);

		tabbedPane.addTab("assembly", assemblyPanel);
		tabbedPane.addTab("infoText", infoConsPanel);
		// The width is fixed at 851. The minimum of 851 by 312 keeps the split pane from shrinking
		// the tabs below that size.
		tabbedPane.setPreferredSize(new Dimension(851, tabbedPane.getHeight()));
		tabbedPane.setMinimumSize(new Dimension(851, 312));
		tabbedPane.setFocusCycleRoot(true);

		buttonPanel = new ConsButtonPanel(data);
		// Every listener that ConsButtonPanel attached to cancel is removed first, and only then
		// is the hide listener added, so cancel does nothing but hide the window. Adding before
		// removing would strip the new listener too.
		for (ActionListener listener : buttonPanel.cancelButton()
			.getActionListeners()) {
			buttonPanel.cancelButton()
				.removeActionListener(listener);
		}
		buttonPanel.cancelButton()
			.addActionListener(e -> setVisible(false));

		final var consPanel = new JPanel(new BorderLayout());
		final var spCons = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePane, tabbedPane);
		// The divider starts at 275 pixels; a resize weight of 1 gives all extra height to the
		// table on top, while the tabs keep their size.
		spCons.setDividerLocation(275);
		spCons.setResizeWeight(1);
		consPanel.add(spCons, BorderLayout.CENTER);
		consPanel.add(buttonPanel, BorderLayout.PAGE_END);

		return consPanel;
	}

	@Override
	protected void onSearch(final String searchString) {
		if (logger.isTraceEnabled()) {
			logger.trace("searching for '{}'", searchString);
		}
		// An empty string only clears the search-result state; the current row filter is left
		// unchanged.
		final boolean isRealSearch = !searchString.isEmpty();
		setSearchResult(isRealSearch);

		if (isRealSearch) {
			// Cut, change and delete stay disabled while search results are shown; copy and new
			// are not touched here.
			clearListAndTree();
			cutConstructionAction.setEnabled(false);
			changeConstructionAction.setEnabled(false);
			deleteConstructionAction.setEnabled(false);

			// Terms come from splitting on single spaces, so "wall brick" yields two terms.
			// Doubled or leading spaces produce empty terms, and because contains("") is always
			// true they do not narrow the result. A whitespace-only string such as "   " is
			// searched as the single term " ".
			String[] searchTerms = {" "};
			if (!searchString.trim()
				.isEmpty()) {
				searchTerms = searchString.split(" ");
			}
			// Excludes deleted rows; it is appended to each of the three AND groups, so a deleted
			// row can match none of them.
			final var noRecycleConstructionFilter = new RowFilter<WufiTableModel<IConstruction>, Integer>() {

				@Override
				public boolean include(Entry<? extends WufiTableModel<IConstruction>, ? extends Integer> entry) {
					ModelData<?> data = (ModelData<?>) entry.getValue(COLUMN_MODEL_DATA);
					return !data.isDeleted();
				}
			};
			final Collection<RowFilter<WufiTableModel<IConstruction>, Integer>> nameFilters = new ArrayList<>();
			final Collection<RowFilter<WufiTableModel<IConstruction>, Integer>> infoTextFilters = new ArrayList<>();
			final Collection<RowFilter<WufiTableModel<IConstruction>, Integer>> matNameFilters = new ArrayList<>();
			final Collection<RowFilter<WufiTableModel<IConstruction>, Integer>> searchFilters = new ArrayList<>();
			// Each term becomes its own case-insensitive filter on the name; the AND below
			// requires every term to occur somewhere in the name.
			for (String term : searchTerms) {
				var nameFilter = new RowFilter<WufiTableModel<IConstruction>, Integer>() {

					@Override
					public boolean include(Entry<? extends WufiTableModel<IConstruction>, ? extends Integer> entry) {
						ModelData<?> data = (ModelData<?>) entry.getValue(COLUMN_MODEL_DATA);
						return data.getData()
							.getName()
							.toLowerCase()
							.contains(term.toLowerCase());
					}
				};
				nameFilters.add(nameFilter);
			}
			nameFilters.add(noRecycleConstructionFilter);
			// Same rule applied to the info text: all terms must occur in it.
			for (String term : searchTerms) {
				var infoTextFilter = new RowFilter<WufiTableModel<IConstruction>, Integer>() {

					@Override
					public boolean include(Entry<? extends WufiTableModel<IConstruction>, ? extends Integer> entry) {
						ModelData<?> data = (ModelData<?>) entry.getValue(COLUMN_MODEL_DATA);
						return data.getData()
							.getInfoText()
							.toLowerCase()
							.contains(term.toLowerCase());
					}
				};
				infoTextFilters.add(infoTextFilter);
			}
			infoTextFilters.add(noRecycleConstructionFilter);
			// search in
			// matName
			for (String term : searchTerms) {
				var matNameFilter = new RowFilter<WufiTableModel<IConstruction>, Integer>() {

					@Override
					public boolean include(Entry<? extends WufiTableModel<IConstruction>, ? extends Integer> entry) {
						ModelData<IConstruction> data = (ModelData<IConstruction>) entry.getValue(COLUMN_MODEL_DATA);
						return data.getData()
							.getLayer()
							.stream()
							.anyMatch(layer -> layer.getMatName()
								.toLowerCase()
								.contains(term.toLowerCase()));
					}
				};
				matNameFilters.add(matNameFilter);
			}
			matNameFilters.add(noRecycleConstructionFilter);

			final var nameFilter = RowFilter.andFilter(nameFilters);
			final var infoTextFilter = RowFilter.andFilter(infoTextFilters);
			final var matNameFilter = RowFilter.andFilter(matNameFilters);
			searchFilters.add(nameFilter);
			searchFilters.add(infoTextFilter);
			searchFilters.add(matNameFilter);
			// A row is shown if any group matches as a whole: all terms in the name, or all in the
			// info text, or all among material names. Terms are not mixed across fields; with
			// "wall brick", a row whose name has only "wall" and whose info text has only "brick"
			// is hidden.
			rowSorter.setRowFilter(RowFilter.orFilter(searchFilters));

			setTableProperties(false);

			// Scrolls back to the first row because the filter has just changed which rows are
			// visible, then refreshes the tabs from the current selection.
			table.scrollRectToVisible(table.getCellRect(0, 0, false));
			updateTabbedPanes(getData());
		}
	}

	@Override
	protected void enableContextMenu(boolean enabled, boolean isGlobalUserCons) {
		// Passes the same five action instances used for the shortcuts and the table context menu.
		enableContextMenu(enabled, isGlobalUserCons, cutConstructionAction, copyConstructionAction, changeConstructionAction, newConstructionAction,
				deleteConstructionAction);
	}

	@Override
	protected void showRightClickHint(boolean showHint) {
		if (showHint) {
			// Both components share the cell, so the paint order alone shows or hides the hint.
			tablePane.moveToFront(hintPanel);
		} else {
			tablePane.moveToBack(hintPanel);
		}
	}

	@Override
	public void updateTabbedPanes(IConstruction construction) {
		// The info panel receives the whole construction, while the assembly panel keeps its own
		// data object and only has its layer list replaced; updateData must follow so the panel
		// redraws from the new layers.
		infoConsPanel.setData(construction);
		assemblyPanel.getData()
			.setLayer(construction.getLayer());
		assemblyPanel.updateData();
	}

	@Override
	protected @NotNull JPopupMenu createTableContextMenu() {
		return createTableContextMenu(cutConstructionAction, copyConstructionAction, changeConstructionAction, newConstructionAction,
				deleteConstructionAction);
	}

	@Override
	protected @NotNull JPopupMenu createTableRecycleContextMenu() {
		// Restore and erase actions are created fresh for each recycle menu, unlike the shared
		// fields used by the other menus.
		return createTableRecycleContextMenu(new RestoreConstructionAction(), new EraseConstructionAction());
	}

	@Override
	protected JPopupMenu createEmptyTableContextMenu() {
		final var contextMenu = new JPopupMenu();

		// Reuses pasteAction(), so this item is enabled exactly when the Ctrl+V binding on the
		// tree is. The accelerator shows that same key stroke.
		final var pasteItem = new JMenuItem(pasteAction());
		pasteItem.setIcon(IconFontSwing.buildIcon(FontAwesome.CLIPBOARD, Global.ICON_FONT_SIZE));
		pasteItem.setAccelerator(KeyStroke.getKeyStroke("control V"));
		contextMenu.add(pasteItem);

		final var createItem = new JMenuItem(new CreateConstructionAction());
		createItem.setIcon(IconFontSwing.buildIcon(FontAwesome.PLUS, Global.ICON_FONT_SIZE, DefaultColor.ADD));
		contextMenu.add(createItem);

		return contextMenu;
	}

	private final class ChangeConstructionAction extends TranslatedAction {

		private static final long serialVersionUID = -1719057812060175600L;

		private ChangeConstructionAction() {
			super("change.construction");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			changeConstruction();
		}
	}

	private final class NewConstructionAction extends TranslatedAction {

		private static final long serialVersionUID = -6042597277960134830L;

		private NewConstructionAction() {
			super("new.construction");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			newConstruction();
		}
	}

	private final class CreateConstructionAction extends TranslatedAction {

		private static final long serialVersionUID = 5537001469562809197L;

		private CreateConstructionAction() {
			super("create.construction");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			createConstruction();
		}
	}

	private final class RestoreConstructionAction extends TranslatedAction {

		private static final long serialVersionUID = -7702096589967970150L;

		private RestoreConstructionAction() {
			super("restore.construction");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Uses only the first catalogue of the selected model data. The user is asked to
			// confirm only when that catalogue is itself deleted; declining cancels the restore.
			// The deleted state is passed on to doRestore.
			final var constructionModelData = selectedModelData.get();
			final IConstruction construction = constructionModelData.getData();

			final var catalogue = constructionModelData.getCatalogues()
				.get(0);
			if (catalogue.isDeleted()) {
				int value = JOptionPane.showConfirmDialog(DBConsFrame.this, Translator.translate("restore.question.construction"),
						Translator.translate("warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (value != JOptionPane.YES_OPTION) {
					return;
				}
			}
			constructionAction.doRestore(construction, constructionModelData, catalogue.isDeleted());
		}

	}

	private final class EraseConstructionAction extends TranslatedAction {

		private static final long serialVersionUID = -4532984254947882143L;

		private EraseConstructionAction() {
			super("erase.construction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			deleteConstructionPermanently();
		}
	}

	private final class DeleteConstructionAction extends TranslatedAction {

		private static final long serialVersionUID = -4532984254947882143L;

		private DeleteConstructionAction() {
			super("delete.construction");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// The root datasource of the selected tree node decides the path. In the recycle bin,
			// delete means permanent erase, and only when a table row is selected; elsewhere it
			// goes to the soft delete, which still requires a negative id.
			final var node = (Catalogue) dbTree.getLastSelectedPathComponent();
			final var datasource = dbConnection.getRootDatasource(DBObject.CONSTRUCTION, node);

			if (datasource == Datasource.RECYCLE_BIN) {
				if (table.getSelectedRow() >= 0) {
					deleteConstructionPermanently();
				}
			} else {
				deleteConstruction(datasource);
			}
		}
	}

	private final class CopyConstructionAction extends WUFITable.CopyAction {

		private static final long serialVersionUID = -2189457460413497423L;

		private CopyConstructionAction() {
			super("copy.construction");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Continues only when the base CopyAction's handleAction returns true and the
			// connected version is commercial. It also needs a tree selection and a source outside
			// the recycle bin.
			if (handleAction(e) && dbConnection.wufiVersion()
				.isCommercial()) {
				final var node = (Catalogue) dbTree.getLastSelectedPathComponent();
				final var datasource = dbConnection.getRootDatasource(DBObject.CONSTRUCTION, node);
				if (!dbTree.isSelectionEmpty() && datasource != Datasource.RECYCLE_BIN) {
					copy = true;
					pasteConstructionAction.setEnabled(true);
					// The clipboard holds the current clone together with the root datasource of
					// the selected node, which paste later compares with its destination.
					clipboard.setContents(new ConstructionSelection(dataClone.get(), datasource), null);
				}
			}
		}
	}

	private final class CutConstructionAction extends TranslatedAction {

		private static final long serialVersionUID = -5169089181566399906L;

		private CutConstructionAction() {
			super("cut.construction");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			if (!dbTree.isSelectionEmpty()) {
				final var node = (Catalogue) dbTree.getLastSelectedPathComponent();
				final var datasource = dbConnection.getRootDatasource(DBObject.CONSTRUCTION, node);

				// Cut applies only to negative ids and not while the root datasource is
				// ALL_SOURCES.
				if (dataClone.get()
					.getId() < 0 && datasource != Datasource.ALL_SOURCES) {
					final var oldDbId = new DbId(datasource, selectedModelData.get()
						.getData()
						.getId());
					// The entry is removed from idToData as soon as the cut happens, before any
					// paste. Its key uses the root datasource, while the clipboard below carries
					// node.getDatasource().
					idToData.remove(oldDbId);
					copy = false;
					pasteConstructionAction.setEnabled(true);
					clipboard.setContents(new ConstructionSelection(dataClone.get(), node.getDatasource()), null);
				}
			}
		}
	}

	private final class PasteConstructionAction extends TranslatedAction {

		private static final long serialVersionUID = -6041438709240883182L;

		DataFlavor constructionFlavor;

		DataFlavor[] flavors = new DataFlavor[1];

		private PasteConstructionAction() {
			super("paste.construction");
			try {
				// (Datenformat fuer Uebertragung vorbereiten)
				final String constructionMimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\""
						+ ConstructionSelectionData.class.getName() + "\"";
				constructionFlavor = new DataFlavor(constructionMimeType);
				flavors[0] = constructionFlavor;
			} catch (ClassNotFoundException e) {
				logger.error(e.getMessage(), e);
			}

		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final var node = (Catalogue) dbTree.getLastSelectedPathComponent();
			final var destination = node.getDatasource();
			// Pasting is allowed only into user-defined or global user-defined catalogues; any
			// other target shows a warning and leaves paste enabled.
			final var isUserDefDestination = destination == Datasource.USER_DEFINED || destination == Datasource.GLOBAL_USER_DEFINED;

			if (isUserDefDestination) {
				try {
					final var clipData = (ConstructionSelectionData) clipboard.getData(constructionFlavor);
					final IConstruction data = clipData.getData();
					final var source = clipData.getDatasource();
					final var isDifferentDatasource = source != destination;
					final var isUserDefinedSrcDatasource = source.isUserDefined();

					// When source and destination differ, the user-defined materials the
					// construction uses are copied to the destination before the construction
					// itself is copied or moved.
					if (isDifferentDatasource) {
						constructionAction.copyUserDefMaterials(node, data);
					}

					final ConstructionModelData pastedModelData;
					if (copy) {
						pastedModelData = constructionAction.doCopy(node, data, isDifferentDatasource, isUserDefinedSrcDatasource);
					} else {
						pastedModelData = constructionAction.doMove(source, node, data, isDifferentDatasource);
					}

					// The model index of the pasted row is converted to a view index because
					// sorting and filtering reorder rows, and the pasted row is then selected.
					final int index = table.convertRowIndexToView(model.indexOf(pastedModelData));
					table.getSelectionModel()
						.setSelectionInterval(index, index);
				} catch (UnsupportedFlavorException | IOException ex) {
					logger.error(ex.getMessage(), ex);
				}
				// Paste is disabled after every attempt in a user-defined target, even one that
				// failed reading the clipboard, so each copy or cut allows one paste.
				pasteConstructionAction.setEnabled(false);
			} else {
				JOptionPane.showMessageDialog(DBConsFrame.this, Translator.translate("notAllowed.paste.notUserDefined"),
						Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	@Override
	public Action pasteAction() {
		return pasteConstructionAction;
	}

	@Override
	protected void treeSelectionClear() {
	}
}
