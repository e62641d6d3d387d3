/*
 * Provides the Swing window for browsing and editing materials: a filtered material table with
 * info and hygrothermal-function tabs beneath it and a button panel at the bottom, built on the
 * generic DataFrame machinery (tree, table, row sorter, clipboard, selected data). The action
 * classes share the copy flag and the paste action's enabled state: cut or copy fill the clipboard
 * and enable paste, and paste reads the flag to choose between a copy and a move. Searching
 * replaces the row sorter's filter with a combination of name, info-text, recycle-bin and
 * thermal-only filters, each reading the ModelData from one model column. XML import and the
 * material dialogs all hand their results to MaterialAction.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IMaterial;
import de.syvalio.db.actions.MaterialAction;
import de.syvalio.db.data.MaterialData;
import de.syvalio.db.data.MaterialSelection;
import de.syvalio.db.data.MaterialSelectionData;
import de.syvalio.db.data.WufiMaterial;
import de.syvalio.db.global.DBConfig;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.DbId;
import de.syvalio.db.global.DlgOption;
import de.syvalio.db.global.HygrothermalFunction;
import de.syvalio.db.gui.renderer.MultiLineHeaderRenderer;
import de.syvalio.db.model.Catalogue;
import de.syvalio.db.model.MatTableModel;
import de.syvalio.db.model.MaterialModelData;
import de.syvalio.db.model.ModelData;
import de.syvalio.db.model.WufiTableModel;
import de.syvalio.db.util.DisplayList;
import de.syvalio.db.util.WUFITable;
import de.syvalio.gui.JTranslatedTabbedPane;
import de.syvalio.gui.TranslatedAction;
import de.syvalio.gui.translation.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.beans.binding.ObjectBinding;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBMatFrame extends DataFrame<IMaterial> implements ActionListener {

	private static final long serialVersionUID = -8710850436356369256L;

	private static final String DEFAULT_MAT_SEARCH_TEXT = "search.defaultText.material";

	private static final Logger logger = LoggerFactory.getLogger(DBMatFrame.class);

	private static final int HELP_ID = 1001;
	/**
	 * Model column whose cell value is the row's ModelData object. Every RowFilter here casts
	 * entry.getValue(8) to ModelData, so the table model must keep that object in this column.
	 */
	private static final int COLUMN_MODEL_DATA = 8;

	private static final String TITLE = "title.material";

	/**
	 * Performs the database side of new, change, copy, move, delete, erase, restore and import, so
	 * this class handles only dialogs, selection and enabling.
	 */
	private final MaterialAction materialAction;

	/**
	 * text panels
	 */
	private InfoMatPanel infoMatPanel;
	/**
	 * Both tab panels and the button panel are assigned only in createPanel; updateTabbedPanes and
	 * the button accessors dereference them, so createPanel must have run before any of these are
	 * used.
	 */
	private HygroPanel hygroPanel;

	private MatButtonPanel buttonPanel;

	// copy paste
	private final Action cutMaterialAction = new CutMaterialAction();
	private final Action copyMaterialAction = new CopyMaterialAction();
	private final Action changeMaterialAction = new ChangeMaterialAction();
	private final Action pasteMaterialAction = new PasteMaterialAction();
	private final Action deleteMaterialAction = new DeleteMaterialAction();
	private final Action newMaterialAction = new NewMaterialAction();
	/**
	 * True after a copy, false after a cut; PasteMaterialAction reads it to pick doCopy or doMove.
	 * It is only meaningful while pasteMaterialAction is enabled.
	 */
	private boolean copy;

	/**
	 * Default filter used when thermal-only materials are hidden: a row passes only if it is not
	 * deleted and its data sources do not include THERM_CALC.
	 */
	private final RowFilter<WufiTableModel<IMaterial>, Integer> noRecycleAndNoOnlyThermalMaterials;

	public DBMatFrame(Window owner, DBConnection dbConnection) {
		super(owner, HELP_ID, TITLE, DEFAULT_MAT_SEARCH_TEXT, new DisplayList(), DBObject.MATERIAL, dbConnection,
				new MatTableModel(dbConnection), dbConnection.getIdToMaterial(), MaterialData::new,
				MaterialData::new, COLUMN_MODEL_DATA);

		// Drag and drop reads the current material through the dataClone supplier, so each
		// transfer sees the selection at drag time, not at construction.
		table.setTransferHandler(new TableMaterialTransferHandler(dbTree, dbConnection, dataClone::get));

		materialAction = new MaterialAction(dbConnection);

		// Paste stays disabled until a cut or copy puts a material on the clipboard.
		pasteMaterialAction.setEnabled(false);

		// copy and paste key bindings
		KeyStroke ctrlVPressed = KeyStroke.getKeyStroke("control V");
		// The action-map key is just the link between the input map and the action map; both
		// entries must use the same string. Ctrl+V is bound on the tree because pasting targets
		// the selected catalogue, while delete, copy and cut below are bound on the table.
		dbTree.getInputMap().put(ctrlVPressed, "einfügen");
		dbTree.getActionMap().put("einfügen", pasteMaterialAction);

		table.getTableHeader().setDefaultRenderer(new MultiLineHeaderRenderer());

		noRecycleAndNoOnlyThermalMaterials = new RowFilter<>() {
			@Override
			public boolean include(RowFilter.Entry<? extends WufiTableModel<IMaterial>, ? extends Integer> entry) {
				ModelData<?> data = (ModelData<?>) entry.getValue(COLUMN_MODEL_DATA);
				return isNotDeleted(data) && !data.getDataSources().contains(Datasource.THERM_CALC);
			}
		};

		// Key bindings to the List
		KeyStroke entfPressed = KeyStroke.getKeyStroke("DELETE");
		table.getInputMap().put(entfPressed, "löschen");
		table.getActionMap().put("löschen", deleteMaterialAction);

		// Key bindings to the List
		KeyStroke ctrlCPressed = KeyStroke.getKeyStroke("control C");
		table.getInputMap().put(ctrlCPressed, "kopieren");
		table.getActionMap().put("kopieren", copyMaterialAction);

		// Key bindings to the List
		KeyStroke ctrlXPressed = KeyStroke.getKeyStroke("control X");
		table.getInputMap().put(ctrlXPressed, "ausschneiden");
		table.getActionMap().put("ausschneiden", cutMaterialAction);

		// Toggling whether info text is searched re-runs the current search so the filter reflects
		// the new setting at once.
		DBConfig.includeMaterialInformationProperty()
				.addListener((observable, oldValue, newValue) -> onSearch(searchPanel.getSearchString()));

		// Runs last so the default catalogue is selected only after the filters and bindings above
		// exist.
		selectDefaultCatalog();
	}

	@Override
	protected RowFilter<WufiTableModel<IMaterial>, Integer> getDefaultRowFilter() {
		// Re-evaluated on each call, so a change to the hide-thermal-only setting takes effect the
		// next time the superclass asks for the default filter.
		if (DBConfig.hideOnlyThermal()) {
			return noRecycleAndNoOnlyThermalMaterials;
		} else {
			return noRecycleFilter;
		}
	}

	public Datasource getCurrentMaterialDatasource() {
		// Returns only the first data source of the selected ModelData, even if the material
		// belongs to several.
		return selectedModelData.get().getFirstDatasource();
	}


	/**
	 * Moves the selection anchor and lead to the given view row and scrolls that row's first cell
	 * into view; callers must pass a view index, not a model index.
	 */
	private void selectAndScrollTo(int rowIndex) {
		table.getSelectionModel().setAnchorSelectionIndex(rowIndex);
		table.getSelectionModel().setLeadSelectionIndex(rowIndex);
		table.scrollRectToVisible(table.getCellRect(rowIndex, 0, false));
	}

	public DlgOption getDlgOption() {
		return buttonPanel.getDlgOption();
	}
	
	private void deleteMaterial(@NotNull Datasource datasource) {
		List<String> consExists = new ArrayList<>();
		List<String> consDeleted = new ArrayList<>();

		IMaterial data = getData();
		// Only materials with a negative id reach the confirmation; for any other id the method
		// returns without any dialog or change.
		if (data.getId() < 0) {
			@SuppressWarnings("MagicConstant")
			int value = JOptionPane.showConfirmDialog(this, data.getName() + ": " + Translator.translate("deleteQuestion.material"), Translator.translate("warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (value == JOptionPane.YES_OPTION) {
				boolean isDeletable = true;
				// testUsage fills the two lists, one for constructions that still use the material
				// and one for constructions in the recycle bin that use it. Either list being
				// non-empty blocks the delete, and when both are non-empty both warnings are shown
				// in turn.
				materialAction.testUsage(new DbId(datasource, data.getId()), consExists, consDeleted);
				if (!consExists.isEmpty()) {
					JOptionPane.showMessageDialog(this, Translator.translate("delete.invalid", consExists
							.toString()), Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
					isDeletable = false;
				}
				if (!consDeleted.isEmpty()) {
					JOptionPane.showMessageDialog(this, Translator.translate("delete.invalid.recycleBin", consDeleted
							.toString()), Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
					isDeletable = false;
				}
				if (isDeletable) {
					// After the move to the recycle bin the bin action is enabled, the bin node is
					// refreshed so the material shows up there, and the tabs are cleared because
					// nothing is selected anymore.
					materialAction.doDelete(datasource, data);

					dbTree.getRecycleBinAction().setEnabled(true);
					dbTree.doRefresh(dbConnection.getRecycleDBNode(DBObject.MATERIAL));
					updateTabbedPanes(IMaterial.EMPTY_DATA);
				}
			}
		}
	}

	private void deleteMaterialPermanently() {
		ModelData<IMaterial> modelData = selectedModelData.get();
		IMaterial data = modelData.getData();
		@SuppressWarnings("MagicConstant")
		int value = JOptionPane.showConfirmDialog(
				this,
				data.getName() + ": " + Translator.translate("deleteQuestion.permanent.material"),
				Translator.translate("warning"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (value == JOptionPane.YES_OPTION) {
			// Unlike deleteMaterial there is neither an id check nor a usage check here; the key
			// is built from the first data source of the selected model data.
			DbId dbId = new DbId(modelData.getFirstDatasource(), data.getId());
			materialAction.doErase(dbId);
			updateTabbedPanes(IMaterial.EMPTY_DATA);
		}
	}


	private void newMaterial() {
		// New and change open the same MaterialDialog and differ only in the title key and the two
		// boolean flags; newData and changeData receive the factory plus materialAction.
		newData(((data, catalogue) -> new MaterialDialog(this, Translator.translate("new.material"), data, catalogue,
				true, false, dbConnection)), materialAction);
	}

	private void changeMaterial() {
		changeData(((data, catalogue) -> new MaterialDialog(this, Translator.translate("change.material"), data,
				catalogue, false, true, dbConnection)), materialAction);
	}

	@Override
	protected JPanel createPanel(JTable matTable, ObjectBinding<IMaterial> data) {
		// above table component panel
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new GridBagLayout());
		JScrollPane tableScrollPane = new JScrollPane(matTable);
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;
		gc.weighty = 1;
		tablePanel.add(tableScrollPane, gc);

		// below table tab panel
		JTabbedPane tabbedPane = new JTranslatedTabbedPane();
		// The panels are created with whatever material the binding holds at this moment; later
		// selections reach them through updateTabbedPanes.
		final IMaterial material = data.get();
		infoMatPanel = new InfoMatPanel(material, this);
		hygroPanel = new HygroPanel(this, false, material);
		tabbedPane.addTab("info", infoMatPanel);
		tabbedPane.addTab("functions", hygroPanel);
		tabbedPane.setPreferredSize(new Dimension(tabbedPane.getWidth(), tabbedPane.getHeight()));
		// Keeps the tab area at least 312 pixels high when the split pane is resized.
		tabbedPane.setMinimumSize(new Dimension(tabbedPane.getWidth(), 312));
		// tab pane has its own focus traversal policy
		tabbedPane.setFocusCycleRoot(true);

		buttonPanel = new MatButtonPanel(this, data);

		JPanel matPanel = new JPanel(new BorderLayout());
		JSplitPane spMat = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePanel, tabbedPane);
		// The divider starts 275 pixels from the top; a resize weight of 1 gives all extra height
		// to the table, so the tabs keep their size when the window grows.
		spMat.setDividerLocation(275);
		spMat.setResizeWeight(1);

		// 'total' panel
		matPanel.add(spMat, BorderLayout.CENTER);
		matPanel.add(buttonPanel, BorderLayout.PAGE_END);

		return matPanel;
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
	public void actionPerformed(ActionEvent e) {
		// The command is matched against the translated label, so the button's action command must
		// be the same translated text.
		if (Translator.translate("import").equals(e.getActionCommand())) {
			JFileChooser fc = new JFileChooser(DBConfig.materialFilePath());
			fc.setFileFilter(
					new FileNameExtensionFilter(Translator.translate("matExtension"), new String[]{"xml"}));
			fc.setMultiSelectionEnabled(true);
			int returnVal = fc.showOpenDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File[] files = fc.getSelectedFiles();
				// The first selected file's folder becomes the start folder of the next import
				// dialog.
				DBConfig.materialFilePath(files[0].getParentFile());
				for (File file : files) {
					try {
						// Each file is handled on its own: a failure in one file is logged and
						// shown, and the loop continues with the next file.
						WufiMaterial material = WufiMaterial.createInstance(file);
						IMaterial importedData = material.getMaterialData();
						// Every file is imported into the catalogue selected in the tree at the
						// moment of import.
						Catalogue node = (Catalogue) dbTree.getLastSelectedPathComponent();
						try {
							MaterialModelData newModelData = materialAction.doNew(importedData, node);
							// The model index of the new row is converted to a view index before
							// selecting, since sorting and filtering can reorder rows.
							final int index = model.indexOf(newModelData);
							selectAndScrollTo(table.convertRowIndexToView(index));
						} catch (Exception importException) {
							logger.error(importException.getMessage(), importException);
							JOptionPane.showMessageDialog(this, importException.getMessage(),
									Translator.translate("error"), JOptionPane.ERROR_MESSAGE);
						}
					} catch (Exception fileException) {
						logger.error("Error creating material out of xml data from {}", file, fileException);
						JOptionPane.showMessageDialog(this, Translator.translate("import.error"),
								Translator.translate("error"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
	}

	@Override
	protected void onSearch(String searchString) {
		
		logger.trace("searching for '{}'", searchString);
		
		// An empty string only resets the search state; the filters and table stay as the
		// superclass left them.
		boolean isRealSearch = !searchString.isEmpty();
		setSearchResult(isRealSearch);
		if (isRealSearch) {
			clearListAndTree();
			// While search results are shown, cut, change and delete are disabled.
			cutMaterialAction.setEnabled(false);
			changeMaterialAction.setEnabled(false);
			deleteMaterialAction.setEnabled(false);
			// A whitespace-only string would split into no words, so the single-space default
			// keeps one word and then matches only names that contain a space. Repeated spaces, as
			// in "a  b", yield an empty word, which every name contains.
			String[] searchWords = {" "};

			if (!searchString.trim().isEmpty()) {
				searchWords = searchString.split(" ");
			}

			// check for deleted materials
			RowFilter<WufiTableModel<IMaterial>, Integer> noRecycleMaterialFilter = new RowFilter<>() {
				@Override
				public boolean include(
						RowFilter.Entry<? extends WufiTableModel<IMaterial>, ? extends Integer> entry) {
					ModelData<?> data = (ModelData<?>) entry.getValue(COLUMN_MODEL_DATA);
					return !data.isDeleted();
				}
			};

			// check for only thermal materials
			RowFilter<WufiTableModel<IMaterial>, Integer> noOnlyThermalMaterialFilter = new RowFilter<>() {
				@Override
				public boolean include(
						RowFilter.Entry<? extends WufiTableModel<IMaterial>, ? extends Integer> entry) {
					ModelData<?> data = (ModelData<?>) entry.getValue(COLUMN_MODEL_DATA);
					return !data.getDataSources().contains(Datasource.THERM_CALC);
				}
			};

			// check for name
			Collection<RowFilter<WufiTableModel<IMaterial>, Integer>> nameFilters = new ArrayList<>();
			for (String searchWord : searchWords) {
				RowFilter<WufiTableModel<IMaterial>, Integer> nameFilter = new RowFilter<>() {
					@Override
					public boolean include(
							RowFilter.Entry<? extends WufiTableModel<IMaterial>, ? extends Integer> entry) {
						ModelData<?> data = (ModelData<?>) entry.getValue(COLUMN_MODEL_DATA);
						// Case-insensitive substring test; with andFilter every word must occur in
						// the name, for example "mineral wool" matches "Mineral Wool 040" but not
						// "Wool Felt".
						return data.getData().getName().toLowerCase().contains(searchWord.toLowerCase());
					}
				};
				nameFilters.add(nameFilter);
			}
			nameFilters.add(noRecycleMaterialFilter);

			if (DBConfig.hideOnlyThermal()) {
				nameFilters.add(noOnlyThermalMaterialFilter);
			}

			// With info text included, a row matches if all words are in its name, or if all words
			// are in its info text. Words are not mixed across the two: for "brick red", a name
			// with "brick" and an info text with "red" does not match.
			if (DBConfig.includeMaterialInformation()) {
				Collection<RowFilter<WufiTableModel<IMaterial>, Integer>> infoTextFilters = new ArrayList<>();
				Collection<RowFilter<WufiTableModel<IMaterial>, Integer>> nameAndInfoTextFilters = new ArrayList<>();

				// check for info text
				for (String searchWord : searchWords) {
					RowFilter<WufiTableModel<IMaterial>, Integer> infoTextFilter = new RowFilter<>() {
						@Override
						public boolean include(
								RowFilter.Entry<? extends WufiTableModel<IMaterial>, ? extends Integer> entry) {
							ModelData<?> data = (ModelData<?>) entry.getValue(COLUMN_MODEL_DATA);
							return data.getData().getInfoText().toLowerCase().contains(searchWord.toLowerCase());
						}
					};
					infoTextFilters.add(infoTextFilter);
				}
				infoTextFilters.add(noRecycleMaterialFilter);
				if (DBConfig.hideOnlyThermal()) {
					infoTextFilters.add(noOnlyThermalMaterialFilter);
				}

				RowFilter<WufiTableModel<IMaterial>, Integer> nameFilter = RowFilter.andFilter(nameFilters);
				RowFilter<WufiTableModel<IMaterial>, Integer> infoTextFilter = RowFilter.andFilter(infoTextFilters);
				// match name or info text: logical OR
				nameAndInfoTextFilters.add(nameFilter);
				nameAndInfoTextFilters.add(infoTextFilter);
				rowSorter.setRowFilter(RowFilter.orFilter(nameAndInfoTextFilters));
			} else {
				// match name: logical AND
				rowSorter.setRowFilter(RowFilter.andFilter(nameFilters));
			}
			
			// Switches to the search column layout, then scrolls to the top row and shows the data
			// now selected.
			setTableProperties(false);

			table.scrollRectToVisible(table.getCellRect(0, 0, false));

			updateTabbedPanes(getData());
		}
	}

	@Override
	protected void enableContextMenu(boolean enabled, boolean isGlobalUserDef) {
		enableContextMenu(enabled, isGlobalUserDef, cutMaterialAction, copyMaterialAction, changeMaterialAction,
				newMaterialAction, deleteMaterialAction);
	}

	@Override
	protected void updateGui_start() {
		// Infos werden beim Einblenden aktualisiert, reset auf volume moisture bei
		// nachfolgendem wechsel des Materials fuehrt nicht zur automatischen
		// Aktualisierung der Informationen
		if (hygroPanel.getHygrothermalFunction() == HygrothermalFunction.EMPTY) {
			hygroPanel.setHygrothermalFunction(HygrothermalFunction.MOISTURE_STORAGE);
		}
	}

	@Override
	protected void updateGui_end(de.syvalio.db.model.ModelData<IMaterial> modelData) {
		// Export is enabled only for materials held in a user-defined or global user-defined
		// source.
		buttonPanel.exportButton()
				.setEnabled(modelData.getDataSources().contains(Datasource.USER_DEFINED)
						|| modelData.getDataSources().contains(Datasource.GLOBAL_USER_DEFINED));
	}

	@Override
	protected void updateButtons(boolean isUserDefined, boolean isGlobalUserDefined) {
		// Import needs a user-defined catalogue; export is switched off here and is enabled again
		// only by updateGui_end for an exportable material.
		buttonPanel.importButton().setEnabled(isUserDefined || isGlobalUserDefined);
		buttonPanel.exportButton().setEnabled(false);
	}

	@Override
	public void updateTabbedPanes(IMaterial material) {
		buttonPanel.setData(material);
		infoMatPanel.setData(material);
		hygroPanel.setData(material);
	}

	@Override
	protected void setTableProperties(boolean withoutFirst) {
		super.setTableProperties(withoutFirst);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		if (withoutFirst) {
			// Normal layout: column 0 is at least 327 pixels and may grow to 3270, column 1 is
			// fixed at 74 (min equals max), and every remaining column is kept between the unit
			// bounds.
			table.getColumnModel().getColumn(0).setPreferredWidth(327);
			table.getColumnModel().getColumn(0).setMinWidth(327);
			table.getColumnModel().getColumn(0).setMaxWidth(3270);
			table.getColumnModel().getColumn(1).setPreferredWidth(74);
			table.getColumnModel().getColumn(1).setMinWidth(74);
			table.getColumnModel().getColumn(1).setMaxWidth(74);
			for (int i = 2; i < table.getColumnModel().getColumnCount(); i++) {
				TableColumn col = table.getColumnModel().getColumn(i);
				col.setMinWidth(MIN_COLUMN_WIDTH_UNIT);
				col.setMaxWidth(MAX_COLUMN_WIDTH_UNIT);
			}
		} else {
			// Search layout: the first two columns get 127 and 200 pixels, together the 327 the
			// normal layout gives column 0, and column 2 is fixed at 74.
			table.getColumnModel().getColumn(0).setPreferredWidth(127);
			table.getColumnModel().getColumn(0).setMinWidth(127);
			table.getColumnModel().getColumn(1).setPreferredWidth(200);
			table.getColumnModel().getColumn(1).setMinWidth(200);
			table.getColumnModel().getColumn(2).setPreferredWidth(74);
			table.getColumnModel().getColumn(2).setMinWidth(74);
			table.getColumnModel().getColumn(2).setMaxWidth(74);
			for (int i = 3; i < table.getColumnModel().getColumnCount(); i++) {
				TableColumn col = table.getColumnModel().getColumn(i);
				col.setMinWidth(MIN_COLUMN_WIDTH_UNIT);
				col.setMaxWidth(MAX_COLUMN_WIDTH_UNIT);
			}
		}
	}

	@Override
	@NotNull
	protected JPopupMenu createTableContextMenu() {
		return createTableContextMenu(cutMaterialAction, copyMaterialAction, changeMaterialAction, newMaterialAction,
				deleteMaterialAction);
	}

	@Override
	@NotNull
	protected JPopupMenu createTableRecycleContextMenu() {
		// The recycle-bin menu offers only restore and permanent erase, built anew on each call.
		return createTableRecycleContextMenu(new RestoreMaterialAction(), new EraseMaterialAction());
	}

	/**
	 * Action: Paste
	 */
	@Override
	public Action pasteAction() {
		return pasteMaterialAction;
	}

	@Override
	protected void treeSelectionClear() {

		// Infos werden beim Einblenden aktualisiert, reset auf volume moisture bei nachfolgendem wechsel des Materials fuehrt nicht zur automatischen Aktualisierung der Informationen
		hygroPanel.setHygrothermalFunction(HygrothermalFunction.EMPTY);
	}

	private final class RestoreMaterialAction extends TranslatedAction {

		private static final long serialVersionUID = -7702096589967970150L;

		private RestoreMaterialAction() {
			super("restore.material");
		}

		@SuppressWarnings("MagicConstant")
		@Override
		public void actionPerformed(ActionEvent e) {
			ModelData<IMaterial> modelData = selectedModelData.get();
			IMaterial material = modelData.getData();
			// Only the first catalogue of the material is checked; if it is itself in the recycle
			// bin the user must confirm, and that deleted state is passed on to doRestore.
			Catalogue catalogue = modelData.getCatalogues().get(0);
			if (catalogue.isDeleted()) {
				int value = JOptionPane.showConfirmDialog(
						DBMatFrame.this,
						Translator.translate("restore.question.material"),
						Translator.translate("warning"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (value != JOptionPane.YES_OPTION) {
					return;
				}
			}
			materialAction.doRestore(material, modelData, catalogue.isDeleted());
		}
	}

	private final class NewMaterialAction extends TranslatedAction {

		private static final long serialVersionUID = 301352513050048186L;

		private NewMaterialAction() {
			super("new.material");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			newMaterial();
		}
	}

	// PasteMaterialAction

	private final class PasteMaterialAction extends TranslatedAction {

		private static final long serialVersionUID = 3217213107466968691L;

		DataFlavor materialFlavor;

		DataFlavor[] flavors = new DataFlavor[1];

		private PasteMaterialAction() {
			super("paste.material");
			try {

				// The standard and preferred mechanism for converting an object of a particular
				// class to a DataFlavor is to use the reflection
				// mechanism to check if the resulting MIME type "x-java-jvm-local-objectref;
				// class=" class name for that class. That is done
				// automatically by the DataFlavor class's constructor.
				// Transferring custom-data objects between two programs may fail because the
				// Java Virtual Machine needs a temporary class loader
				// to serialize the received object. The temporary class loader cannot be
				// deleted later, and some implementations of the Java
				// Virtual Machine always create new temporary class loader

				String mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\""
						+ MaterialSelectionData.class.getName() + "\"";
				// If the class cannot be resolved the error is logged and materialFlavor stays
				// null, so any later clipboard read with it fails.
				materialFlavor = new DataFlavor(mimeType);

				flavors[0] = materialFlavor;
			} catch (ClassNotFoundException e) {
				logger.error(e.getMessage(), e);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Catalogue node = (Catalogue) dbTree.getLastSelectedPathComponent();
			Datasource destination = node.getDatasource();

			// Berechtigungspruefung
			if (!destination.isUserDefined()) {
				JOptionPane.showMessageDialog(DBMatFrame.this, Translator.translate("notAllowed.paste.notUserDefined"),
						Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
				return;
			}

			try {

				// Content from clipboard
				MaterialSelectionData clipData = (MaterialSelectionData) clipboard.getData(materialFlavor);
				IMaterial data = clipData.getData();

				// Datenquelle der ausgewählten Daten (MaterialSelection) bei 'Kopieren';
				// Datenquelle der Original-Daten (ModelData) bei 'Ausschneiden'
				Datasource src = clipData.getDatasource();

				// The datasource stored in the clipboard data is compared with the target
				// catalogue's datasource; doCopy also needs to know whether the source was
				// user-defined.
				boolean isDifferentDatasource = src != destination;
				boolean isUserDefinedSrcDatasource = src.isUserDefined();

				MaterialModelData pastedModelData;
				if (copy) {
					pastedModelData = materialAction.doCopy(node, data, isDifferentDatasource,
							isUserDefinedSrcDatasource);
				} else {
					pastedModelData = materialAction.doMove(src, node, data, isDifferentDatasource);
				}
				// Selects the pasted row by converting its model index to the current view order.
				int index = table.convertRowIndexToView(model.indexOf(pastedModelData));
				table.getSelectionModel().setSelectionInterval(index, index);
			} catch (UnsupportedFlavorException | IOException ex) {
				logger.error(ex.getMessage(), ex);
			}
			// Disabled after every attempt that passes the permission check, even a failed one, so
			// each cut or copy allows a single paste.
			pasteMaterialAction.setEnabled(false);
		}

	}

	private final class EraseMaterialAction extends TranslatedAction {

		private static final long serialVersionUID = -5055427623295832023L;

		private EraseMaterialAction() {
			super("erase.material");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			deleteMaterialPermanently();

		}
	}

	private final class DeleteMaterialAction extends TranslatedAction {

		private static final long serialVersionUID = -5055427623295832023L;

		private DeleteMaterialAction() {
			super("delete.material");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Catalogue node = (Catalogue) dbTree.getLastSelectedPathComponent();
			Datasource datasource = dbConnection.getRootDatasource(DBObject.MATERIAL, node);
			// Inside the recycle bin the delete key erases permanently, and only when a table row
			// is selected; elsewhere it moves the material to the bin under the catalogue's root
			// datasource.
			if (datasource == Datasource.RECYCLE_BIN) {
				if (table.getSelectedRow() >= 0) {
					deleteMaterialPermanently();
				}
			} else {
				deleteMaterial(datasource);
			}
		}
	}

	private final class CutMaterialAction extends TranslatedAction {

		private static final long serialVersionUID = 741137601372507528L;

		private CutMaterialAction() {
			super("cut.material");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (!dbTree.isSelectionEmpty()) {
				Catalogue node = (Catalogue) dbTree.getLastSelectedPathComponent();
				Datasource datasource = dbConnection.getRootDatasource(DBObject.MATERIAL, node);
				// Cut works only for materials with a negative id and not in the combined
				// all-sources view.
				if (dataClone.get().getId() < 0 &&  datasource != Datasource.ALL_SOURCES) {
					// The entry is removed from the id map right away, keyed by the catalogue's
					// root datasource, while the clipboard carries the node's own datasource,
					// which paste later uses as the move source.
					idToData.remove(new DbId(datasource, selectedModelData.get().getData().getId()));
					copy = false;
					pasteMaterialAction.setEnabled(true);
					clipboard.setContents(new MaterialSelection(dataClone.get(), node.getDatasource()), null);
				}
			}
		}
	}

	private final class ChangeMaterialAction extends TranslatedAction {

		private static final long serialVersionUID = 4599410982660703265L;

		private ChangeMaterialAction() {
			super("change.material");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			changeMaterial();
		}
	}

	private final class CopyMaterialAction extends WUFITable.CopyAction {

		private static final long serialVersionUID = 7524476340511859296L;

		public CopyMaterialAction() {
			super("copy.material");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The base copy handling runs first; the material clipboard is filled only on a
			// commercial version.
			if (handleAction(e) && dbConnection.wufiVersion().isCommercial()) {
				Catalogue node = (Catalogue) dbTree.getLastSelectedPathComponent();
				Datasource datasource = dbConnection.getRootDatasource(DBObject.MATERIAL, node);
				// Nothing is copied when no catalogue is selected or when the recycle bin is being
				// browsed.
				if (!dbTree.isSelectionEmpty() && datasource != Datasource.RECYCLE_BIN) {
					copy = true;
					pasteMaterialAction.setEnabled(true);
					clipboard.setContents(new MaterialSelection(dataClone.get(), node.getDatasource()), null);
				}
			}
		}
	}
}
