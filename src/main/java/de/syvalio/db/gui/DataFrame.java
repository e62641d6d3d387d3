/*
 * Generic Swing frame for browsing the records of one database object kind: a catalogue tree on
 * the left chooses which rows a sortable, filtered table shows, and a table selection fills the
 * subclass's detail panes. Tree selection builds a RowFilter from the node's datasource and
 * installs it on the shared row sorter. Table selection stores the row's ModelData in
 * selectedModelData, which feeds the JavaFX binding given to createPanel, the list of catalogue
 * paths and updateTabbedPanes. New and change go through a DataDialog and a DBObjectAction, then
 * reselect the resulting record. The stopSearch flag lets the search panel move the tree selection
 * without the tree handler stopping that same search.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IData;
import de.syvalio.db.actions.DBObjectAction;
import de.syvalio.db.global.DBConfig;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.DbId;
import de.syvalio.db.global.DlgOption;
import de.syvalio.db.global.Global;
import de.syvalio.db.listeners.ResultListener;
import de.syvalio.db.model.Catalogue;
import de.syvalio.db.model.ModelData;
import de.syvalio.db.model.WufiTableModel;
import de.syvalio.db.util.DBGuiUtil;
import de.syvalio.db.util.DisplayList;
import de.syvalio.db.util.WUFIBaseFrame;
import de.syvalio.db.util.WUFITable;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.DefaultColor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DataFrame<T extends IData> extends WUFIBaseFrame<T> implements TreeSelectionListener, ListSelectionListener, KeyListener {

	static final int MIN_COLUMN_WIDTH_UNIT = 50;
	static final int MAX_COLUMN_WIDTH_UNIT = 90;
	private static final long serialVersionUID = -1524228887807627868L;

	final private DisplayList displayList;
	protected final DBConnection dbConnection;
	protected final WufiTableModel<T> model;
	/**
	 * Holds the value last shown in the tabbed panes; updateGui, newData and changeData set it
	 * after each selection or edit.
	 */
	final ObjectProperty<T> dataClone = new SimpleObjectProperty<>();

	/**
	 * The selected table row's record, or null before any selection; getData and the panel binding
	 * fall back to defaultData when it is null.
	 */
	final ObjectProperty<ModelData<T>> selectedModelData = new SimpleObjectProperty<>();
	/**
	 * view
	 */
	protected final JTable table;
	final SearchPanel searchPanel;
	/**
	 * Lookup of records by (datasource, id); selectAgainIfAlreadySelected reads it to refresh the
	 * panes with the stored record.
	 */
	final Map<DbId, ModelData<T>> idToData;
	final DBTree<T> dbTree;
	/**
	 * A private clipboard named after the object's table, not the system clipboard.
	 */
	final Clipboard clipboard;

	final TableRowSorter<WufiTableModel<T>> rowSorter;

	final RowFilter<WufiTableModel<T>, Integer> noRecycleFilter;
	private final Function<T, T> createCopy;
    private final DBObject dbObject;
    private final Timer findTimer;
    private final Supplier<T> defaultData;

    /**
     * Model column index that holds the ModelData of each row; every filter and the name
     * comparator read this column. Filters see model columns, so hiding view columns in
     * setTableProperties does not affect them.
     */
    private final int columnModelData;
    private boolean isSearchResult;
    /**
     * Tree paths opened for the selected record while a search result is shown; cleared whenever
     * the search state changes.
     */
    private final List<TreePath> searchExpansion = new ArrayList<>();
    /**
     * Characters typed into the table since the timer last cleared them, used as a name prefix for
     * jump-to-row.
     */
    private final StringBuilder startString = new StringBuilder(16);
    /**
     * True except while the search panel itself changes the tree selection;
     * valueChanged(TreeSelectionEvent) only clears the list and stops the search when it is true.
     */
    private boolean stopSearch = true;

	DataFrame(Window owner, int helpID, String translationKey, String defaultSearchKey, DisplayList displayList, DBObject dbObject, DBConnection dbConnection, WufiTableModel<T> tableModel, Map<DbId, ModelData<T>> idToData, Supplier<T> defaultData, Function<T, T> createCopy, int columnModelData) throws HeadlessException {
		super(owner, helpID, translationKey);
		this.displayList = displayList;
		this.dbObject = dbObject;
		this.dbConnection = dbConnection;
		model = tableModel;

		table = new WUFITable<>(this, tableModel);
		this.idToData = idToData;
		this.defaultData = defaultData;
		this.createCopy = createCopy;
		clipboard = new Clipboard(dbObject.tableName());
		this.columnModelData = columnModelData;

		ListSelectionModel selectionModel = table.getSelectionModel();
		selectionModel.addListSelectionListener(this);

		table.setRowHeight(30);
		table.addKeyListener(this);
		// --- init dbTree ----------------------
		dbTree = new DBTree<>(this, dbObject, dbConnection, idToData);
		ToolTipManager.sharedInstance().registerComponent(dbTree);
		dbTree.setInvokesStopCellEditing(true);

		KeyStroke ctrlFPressed = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
		// WHEN_IN_FOCUSED_WINDOW makes Ctrl+F start the search from any component in this frame,
		// not only the focused one.
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = getRootPane().getActionMap();
		inputMap.put(ctrlFPressed, "suchen");
		actionMap.put("suchen", new SearchAction());
		// --- init panels ----------------------

		final ListModel<String> listModel = new DefaultListModel<>();
		// The list gets a DefaultListModel here; clearDisplayList and updateGui cast the model
		// back to that type, so it must not be replaced with another ListModel.
		displayList.setModel(listModel);
		displayList.setEnabled(false);
		displayList.setBackground(DBGuiUtil.BACKGROUND_COLOR_EVEN);
		searchPanel = new SearchPanel(Translator.translate(defaultSearchKey), dbObject == DBObject.MATERIAL, displayList);
		searchPanel.searchStringProperty().addListener((obs, o, n) -> onSearch(n));
		searchPanel.searchActiveProperty().addListener((obs, o, n) -> {
			// Lowered so that the tree selection set below does not clear the list or stop the
			// search it belongs to; the finally block restores it even if a step throws.
			stopSearch = false;
			try {
				if (n) {
					// Starting a search selects the root catalogue, so the table's filter covers
					// all records, and drops any row selection.
					dbTree.getSelectionModel().clearSelection();
					Catalogue root = (Catalogue) dbTree.getModel().getRoot();
					dbTree.getSelectionModel().setSelectionPath(new TreePath(root));
					table.clearSelection();
				}
				else {
					// Ending a search returns to normal browsing: the search flag and expansion
					// list are reset and the default filter and columns are restored.
					setSearchResult(false);
					setDefaultRowFilter();
					setTableProperties(true);
				}
			}
			finally {
				stopSearch = true;
			}
		});
		// --------------------------------------------
		findTimer = new Timer(1000, new ClearSearchStringAction());

		// --- reset and set RowSorter ----------------
		rowSorter = new TableRowSorter<WufiTableModel<T>>(model) {
			/**
			 * column 2 is not sortable
			 */
			@Override
			public void toggleSortOrder(int column) {
				// Column 2 is a view index; clicks on its header are ignored. After a real re-sort
				// the selected record is found again, because its view row index usually changes.
				if (column != 2) {
					super.toggleSortOrder(column);
					selectAgainIfAlreadySelected();
				}
			}
		};
		// Rows are ordered by the record name, ignoring case, and start sorted ascending on that
		// column; setSortsOnUpdates re-sorts when rows change.
		rowSorter.setComparator(columnModelData, Comparator.comparing(o -> ((ModelData<?>) o).getData().getName(), String.CASE_INSENSITIVE_ORDER));
		rowSorter.setSortKeys(Collections.singletonList(new RowSorter.SortKey(columnModelData, SortOrder.ASCENDING)));
		rowSorter.setSortsOnUpdates(true);

		setDefaultRowFilter();
		table.setRowSorter(rowSorter);
		// ----------------------------------------------

		noRecycleFilter = new RowFilter<WufiTableModel<T>, Integer>() {
			@Override
			public boolean include(javax.swing.RowFilter.Entry<? extends WufiTableModel<T>, ? extends Integer> entry) {
				ModelData<?> data = (ModelData<?>) entry.getValue(columnModelData);
				// Keeps a row only if the record and every catalogue it is filed in are not
				// deleted.
				return isNotDeleted(data);
			}
		};
		// -------------------------------------------------------------------

		setTableProperties(true);

		// --- init TableMouseListener----------------
		table.addMouseListener(new TableMouseAdapter(dbConnection, this::createTableRecycleContextMenu, this::createTableContextMenu, this::createEmptyTableContextMenu));
		// ----------------------------------------------
		JScrollPane listScrollPane = new JScrollPane(displayList) {
			private static final long serialVersionUID = 7800787958391864060L;

			@Override
			public Dimension getPreferredSize() {
				return searchPanel.getPreferredSize();
			}
		};
		JScrollBar bar = listScrollPane.getVerticalScrollBar();
		// Scrolling the list's vertical bar is forwarded to the display list, which listens for
		// adjustments.
		bar.addAdjustmentListener(displayList);
		JSplitPane searchSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, searchPanel, listScrollPane);
		searchSplitPane.setDividerLocation(230);
		// Re-evaluates getSelectedDataOrEmpty each time selectedModelData changes, so the subclass
		// panel always sees either the selected record or default data.
		final ObjectBinding<T> data = Bindings.createObjectBinding(this::getSelectedDataOrEmpty, selectedModelData);
		JPanel tablePanel = createPanel(table, data);
		JScrollPane dbTreeScrollPane = new JScrollPane(dbTree);
		// The 230 pixel minimum width matches the initial divider location of both split panes.
		dbTreeScrollPane.setMinimumSize(new Dimension(230, (int) getPreferredSize().getHeight()));
		JScrollPane tableScrollPane = new JScrollPane(tablePanel);
		JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, dbTreeScrollPane, tableScrollPane);
		sp.setDividerLocation(230);
		// The two dividers mirror each other so the search panel lines up with the tree. The loop
		// ends because a split pane fires no change event when the location is set to the value it
		// already has.
		sp.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, evt -> searchSplitPane.setDividerLocation(sp.getDividerLocation()));
		searchSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, evt -> sp.setDividerLocation(searchSplitPane.getDividerLocation()));

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(searchSplitPane, BorderLayout.NORTH);
		contentPane.add(sp, BorderLayout.CENTER);
		// Loads each top-level catalogue under the root into the tree.
		dbConnection.getRootCatalogue(dbObject).getChildren().forEach(dbTree::doRefresh);
	}

	private T getSelectedDataOrEmpty() {
		@Nullable ModelData<T> modelData = selectedModelData.get();
		T data;
		if (modelData == null) {
			data = defaultData.get();
		}
		else {
			data = modelData.getData();
		}
		return data;
	}

	void selectDefaultCatalog() {
		// Selecting the path also triggers valueChanged(TreeSelectionEvent), which installs the
		// filter for the default catalogue.
		TreePath defaultPath = defaultPath();
		dbTree.setSelectionPath(defaultPath);
		dbTree.expandPath(defaultPath);
	}

	@NotNull
	private TreePath defaultPath() {
		TreeNode defaultNode = dbConnection.getDefaultDBNode(dbObject);
		// Builds the full path from root to the default node so it can be selected and expanded.
		return new TreePath(dbTree.getModel().getPathToRoot(defaultNode));
	}

	protected abstract JPanel createPanel(JTable tableView, ObjectBinding<T> binding);

	@Nullable
	protected JPopupMenu createEmptyTableContextMenu() {
		return null;
	}

	@NotNull
	protected abstract JPopupMenu createTableContextMenu();

	@NotNull
	protected JPopupMenu createTableContextMenu(Action cutConstructionAction, Action copyConstructionAction,
												Action changeConstructionAction, Action newConstructionAction, Action deleteConstructionAction) {
		// Builds the menu from subclass actions; only cut, copy and delete get keyboard
		// accelerators, change and new are mouse only.
		JPopupMenu contextMenu = new JPopupMenu();
		// 'CUT' menu item
		JMenuItem cutItem = new JMenuItem(cutConstructionAction);
		cutItem.setIcon(IconFontSwing.buildIcon(FontAwesome.SCISSORS, Global.ICON_FONT_SIZE));
		KeyStroke ctrlXPressed = KeyStroke.getKeyStroke("control X");
		cutItem.setAccelerator(ctrlXPressed);
		contextMenu.add(cutItem);

		// 'COPY' menu item
		JMenuItem copyItem = new JMenuItem(copyConstructionAction);
		copyItem.setIcon(IconFontSwing.buildIcon(FontAwesome.CLONE, Global.ICON_FONT_SIZE));
		KeyStroke ctrlCPressed = KeyStroke.getKeyStroke("control C");
		copyItem.setAccelerator(ctrlCPressed);
		contextMenu.add(copyItem);

		// 'CHANGE' menu item
		JMenuItem changeItem = new JMenuItem(changeConstructionAction);
		changeItem.setIcon(IconFontSwing.buildIcon(FontAwesome.PENCIL, Global.ICON_FONT_SIZE, DefaultColor.EDIT));
		contextMenu.add(changeItem);

		// 'NEW' menu item
		JMenuItem newItem = new JMenuItem(newConstructionAction);
		newItem.setIcon(IconFontSwing.buildIcon(FontAwesome.PLUS, Global.ICON_FONT_SIZE, DefaultColor.ADD));
		contextMenu.add(newItem);

		// 'DELETE' menu item
		JMenuItem deleteItem = new JMenuItem(deleteConstructionAction);
		deleteItem.setIcon(IconFontSwing.buildIcon(FontAwesome.MINUS, Global.ICON_FONT_SIZE, DefaultColor.REMOVE));
		KeyStroke entfPressed = KeyStroke.getKeyStroke("DELETE");
		deleteItem.setAccelerator(entfPressed);
		contextMenu.add(deleteItem);
		return contextMenu;
	}

	@NotNull
	protected abstract JPopupMenu createTableRecycleContextMenu();

	@NotNull
	protected static JPopupMenu createTableRecycleContextMenu(Action restore, Action erase) {
		// Menu for records in the recycle bin: restore brings a record back, erase removes it.
		JPopupMenu contextMenu = new JPopupMenu();
		// 'RESTORE' menu item
		JMenuItem restoreItem = new JMenuItem(restore);
		restoreItem.setIcon(IconFontSwing.buildIcon(FontAwesome.UNDO, Global.ICON_FONT_SIZE, DefaultColor.ADD));
		contextMenu.add(restoreItem);
		// 'ERASE' menu item
		JMenuItem eraseItem = new JMenuItem(erase);
		eraseItem.setIcon(IconFontSwing.buildIcon(FontAwesome.TIMES, Global.ICON_FONT_SIZE, DefaultColor.REMOVE));
		contextMenu.add(eraseItem);
		return contextMenu;
	}

	public abstract Action pasteAction();

	@Override
	public T getData() {
		return getSelectedDataOrEmpty();
	}

	protected abstract RowFilter<WufiTableModel<T>, Integer> getDefaultRowFilter();

	void setDefaultRowFilter() {
		rowSorter.setRowFilter(getDefaultRowFilter());
	}

	public abstract void updateTabbedPanes(T data);

	/**
	 * sets the columns and the column properties of the model {@link WufiTableModel}
	 */
	protected void setTableProperties(boolean withoutFirst) {
		// Columns are rebuilt from the model, then auto creation is switched off so later model
		// events do not bring hidden columns back. Removing a column only affects the view; the
		// model keeps its data.
		table.createDefaultColumnsFromModel();
		table.setAutoCreateColumnsFromModel(false);
		/*
		 * hide the last column and, if requested, the first one
		 */
		TableColumnModel columnModel = table.getColumnModel();
		if (withoutFirst) {
			// Index 0 is read before the last column is removed, so with withoutFirst both the
			// first and the last model column disappear from the view.
			columnModel.removeColumn(columnModel.getColumn(0));
		}
		columnModel.removeColumn(columnModel.getColumn(columnModel.getColumnCount() - 1));
	}

	protected abstract void onSearch(String searchString);

	public boolean isSearchResult() {
		return isSearchResult;
	}

	void setSearchResult(boolean isSearchResult) {
		this.isSearchResult = isSearchResult;
		searchExpansion.clear();
	}

	List<TreePath> getSearchExpansion() {
		// Read-only view; callers cannot change the list, but it reflects later updates.
		return Collections.unmodifiableList(searchExpansion);
	}

	private void updateSearchExpansion(ModelData<T> modelData) {
		// Only in search-result mode: the whole tree is collapsed, then every catalogue holding
		// the selected record is expanded and scrolled into view. The collapse is skipped when the
		// record has no catalogues.
		if (isSearchResult) {
			searchExpansion.clear();
			for (Catalogue catalogue : modelData.getCatalogues()) {
				searchExpansion.add(new TreePath(dbTree.getModel().getPathToRoot(catalogue)));
			}
			if (!searchExpansion.isEmpty()) {
				Catalogue root = (Catalogue) dbTree.getModel().getRoot();
				dbTree.collapsePath(new TreePath(root));
			}
			for (TreePath aSearchExpansion : searchExpansion) {
				dbTree.expandPath(aSearchExpansion);
				dbTree.scrollPathToVisible(aSearchExpansion);
			}
		}
	}

	void createData(T data, BiFunction<T, Catalogue, DataDialog<T>> dialogBiFunction, DBObjectAction<T> dbObjectAction) {
		// Creating needs a target catalogue; with no catalogue selected in the tree nothing
		// happens.
		final Catalogue catalogue = dbTree.getSelectedCatalog();
		if (catalogue != null) {
			DataDialog<T> dialog = dialogBiFunction.apply(data, catalogue);
			showAndOnOk(dialog, d -> dbObjectAction.doNew(d.getData(), d.getCatalogue()));
		}
	}

	private void showAndOnOk(DataDialog<T> dialog, Consumer<DataDialog<T>> onOK) {
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		// The option is read as soon as setVisible returns, so the dialog is expected to block
		// until it is closed; any option other than OK discards the dialog's data.
		if (dialog.getOption() == DlgOption.OK) {
			onOK.accept(dialog);
		}
	}

	void newData(BiFunction<T, Catalogue, DataDialog<T>> dialogBiFunction, DBObjectAction<T> dbObjectAction) {
		// Expects a selected record; its data, passed through createCopy, pre-fills the dialog for
		// the new record.
		final ModelData<T> modelData = selectedModelData.get();
		final T dlgData = createCopy.apply(modelData.getData());
		final Catalogue catalogue = dbConnection.findCatalogueForNewOrChangedDBObject(dbObject, modelData);
		DataDialog<T> dialog = dialogBiFunction.apply(dlgData, catalogue);
		showAndOnOk(dialog, d -> {
			ModelData<T> modelDataNew = dbObjectAction.doNew(d.getData(), d.getCatalogue());
			// The new record becomes the selection and is selected in the table if the current
			// filter shows it.
			selectedModelData.set(modelDataNew);
			T data = modelDataNew.getData();
			dataClone.set(data);
			selectAgainIfAlreadySelected();
			updateTabbedPanes(data);
		});
	}

	void changeData(BiFunction<T, Catalogue, DataDialog<T>> dialogBiFunction, DBObjectAction<T> dbObjectAction) {
		final ModelData<T> modelData = selectedModelData.get();
		T dlgData = createCopy.apply(modelData.getData());
		// The source is taken before the dialog opens and passed to doChange to identify the
		// record being replaced.
		Datasource datasource = modelData.getFirstDatasource();
		final Catalogue catalogue = dbConnection.findCatalogueForNewOrChangedDBObject(dbObject, modelData);
		DataDialog<T> dialog = dialogBiFunction.apply(dlgData, catalogue);
		showAndOnOk(dialog, dlg -> {
			T changedData = dlg.getData();
			// The database is written only if the data or the catalogue differ from the originals,
			// so OK without edits changes nothing.
			if (!Objects.equals(modelData.getData(), changedData) || !Objects.equals(catalogue, dlg.getCatalogue())) {
				ModelData<T> changedModelData = dbObjectAction.doChange(datasource, dlg.getCatalogue(), changedData);
				selectedModelData.set(changedModelData);
				T data = changedModelData.getData();
				dataClone.set(data);
				selectAgainIfAlreadySelected();
				updateTabbedPanes(data);
			}
		});
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Ignores intermediate events while the user drags a selection; only the final state
		// updates the panes.
		if (e.getValueIsAdjusting()) {
			return;
		}
		// The path list is cleared on every final event, so an empty selection leaves it empty.
		clearDisplayList();
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		if (!lsm.isSelectionEmpty()) {
			int selectedRowView = lsm.getLeadSelectionIndex();
			// The lead index is a view row; it is converted because the model is sorted and
			// filtered.
			updateGui(table.convertRowIndexToModel(selectedRowView));
		}
	}

	protected void updateGui_start() {
	}

	private void updateGui(int rowIndex) {
		ModelData<T> modelData = model.get(rowIndex);
		selectedModelData.set(modelData);
		boolean dataFiltered = dbTree.isDataFiltered(modelData);
		T data;
		// Records hidden by the tree's own filter show default data in the panes, but remain the
		// selected record.
		if (dataFiltered) {
			data = defaultData.get();
		}
		else {
			data = createCopy.apply(modelData.getData());
		}
		updateGui_start();
		updateTabbedPanes(data);
		// dataClone is set from createCopy applied to the value given to the panes, not to that
		// value itself.
		dataClone.set(createCopy.apply(data));
		@SuppressWarnings("unchecked") DefaultListModel<String> listModel = (DefaultListModel<String>) displayList.getModel();
		// One line per catalogue holding the record. Walking up stops before the root, which has
		// no parent, so the root name never appears.
		if (modelData.isDeleted()) {
			for (Catalogue catalogue : modelData.getCatalogues()) {
				List<Catalogue> tree = new ArrayList<>();
				Catalogue cat = catalogue;
				while (cat.getParent() != null) {
					// For a deleted record only deleted ancestors are kept. Example: root → A → B
					// (deleted) → C (deleted) gives the recycle bin name followed by "B → C"; A is
					// skipped.
					if (cat.isDeleted()) {
						tree.add(cat);
					}
					cat = cat.getParent();
				}
				Collections.reverse(tree);
				String path = "";
				if (tree.isEmpty()) {
					// No deleted ancestor: the path is just the recycle bin name.
					path = path + Datasource.RECYCLE_BIN.getName();
				}
				else {
					path = path + Datasource.RECYCLE_BIN.getName() + " \u2192 " + tree.stream().map(Catalogue::getName).collect(Collectors.joining(" \u2192 "));
				}
				listModel.addElement(path);
			}
		}
		else {
			for (Catalogue catalogue : modelData.getCatalogues()) {
				List<Catalogue> tree = new ArrayList<>();
				Catalogue cat = catalogue;
				while (cat.getParent() != null) {
					// Every ancestor below the root is kept, giving e.g. "A → B → C" for root → A
					// → B → C.
					tree.add(cat);
					cat = cat.getParent();
				}
				Collections.reverse(tree);
				String path;
				path = tree.stream().map(Catalogue::getName).collect(Collectors.joining(" \u2192 "));
				listModel.addElement(path);
			}
		}
		updateSearchExpansion(modelData);
		// The use button is disabled for deleted records.
		useButton().setEnabled(!modelData.isDeleted());
		updateGui_end(modelData);
	}

	protected void updateGui_end(ModelData<T> data) {
	}

	@Override
	public final void valueChanged(TreeSelectionEvent e) {
		Catalogue node = (Catalogue) dbTree.getLastSelectedPathComponent();
		if (node == null) {
			return;
		}
		// update search panel
		if (stopSearch) {
			// Saved before clearListAndTree, which may change the search state.
			boolean searchResult = isSearchResult;
			clearListAndTree();
			searchPanel.stop();
			if (searchResult) {
				// The flag is cleared before refreshPath selects the node again; the nested call
				// then sees no search result and does not refresh a second time.
				setSearchResult(false);
				refreshPath(node);
			}
		}

		RowFilter<WufiTableModel<T>, Integer> ibpSourcesFilter = null;
		RowFilter<WufiTableModel<T>, Integer> ibpSourcesNoOnlyThermalMaterialsFilter = null;
		RowFilter<WufiTableModel<T>, Integer> extSourcesFilter = null;
		RowFilter<WufiTableModel<T>, Integer> userDefFilter = null;
		RowFilter<WufiTableModel<T>, Integer> globalUserDefFilter = null;
		RowFilter<WufiTableModel<T>, Integer> recycleBinFilter = null;
		// All datasource-specific filters are built only in the commercial version; otherwise they
		// stay null, and a null row filter shows every row.
		if (dbConnection.wufiVersion().isCommercial()) {
			Datasource datasource = dbConnection.getRootDatasource(dbObject, node);
			boolean isUserDefined = datasource.isUserDefined();
			boolean isGlobalUserDefined = datasource == Datasource.GLOBAL_USER_DEFINED;
			updateButtons(isUserDefined, isGlobalUserDefined);
			enableContextMenu(isUserDefined, isGlobalUserDefined);
			if (datasource == Datasource.RECYCLE_BIN) {
				// DELETE on a row in the recycle bin erases it permanently
				table.getActionMap().get("löschen").setEnabled(true);
			}
			// Root catalogues with id -1 cannot be renamed or deleted.
			if (node.getId() == -1) {
				// root remains always
				dbTree.getRenameAction().setEnabled(false);
				dbTree.getDeleteAction().setEnabled(false);
			}
			if (Global.EXTERN_EXISTS) {
				extSourcesFilter = new RowFilter<WufiTableModel<T>, Integer>() {
					@Override
					public boolean include(javax.swing.RowFilter.Entry<? extends WufiTableModel<T>, ? extends Integer> entry) {
						ModelData<?> data = (ModelData<?>) entry.getValue(columnModelData);
						// External sources are records whose id is above MAX_IBP_MATNR.
						return data.getData().getId() > Global.MAX_IBP_MATNR;
					}
				};
			}
			ibpSourcesFilter = new RowFilter<WufiTableModel<T>, Integer>() {
				@Override
				public boolean include(javax.swing.RowFilter.Entry<? extends WufiTableModel<T>, ? extends Integer> entry) {
					ModelData<?> data = (ModelData<?>) entry.getValue(columnModelData);
					// Built-in sources are ids strictly between 0 and MAX_IBP_MATNR, both bounds
					// excluded.
					return data.getData().getId() > 0 && data.getData().getId() < Global.MAX_IBP_MATNR;
				}
			};

			ibpSourcesNoOnlyThermalMaterialsFilter = new RowFilter<WufiTableModel<T>, Integer>() {
				@Override
				public boolean include(javax.swing.RowFilter.Entry<? extends WufiTableModel<T>, ? extends Integer> entry) {
					ModelData<?> data = (ModelData<?>) entry.getValue(columnModelData);
					// Same id range, but also excludes records that list THERM_CALC among their
					// sources.
					return data.getData().getId() > 0 && data.getData().getId() < Global.MAX_IBP_MATNR && !data.getDataSources().contains(Datasource.THERM_CALC);
				}
			};

			userDefFilter = filterDatasource(Datasource.USER_DEFINED);

			globalUserDefFilter = filterDatasource(Datasource.GLOBAL_USER_DEFINED);

			recycleBinFilter = new RowFilter<WufiTableModel<T>, Integer>() {
				@Override
				public boolean include(javax.swing.RowFilter.Entry<? extends WufiTableModel<T>, ? extends Integer> entry) {
					ModelData<?> data = (ModelData<?>) entry.getValue(columnModelData);
					// Only the record's own deleted flag is checked; the state of its catalogues
					// is not.
					return data.isDeleted();
				}
			};
		}
		// The filter is chosen from the datasource this node stands for; a node not in the map
		// gives null and falls through to the id-based cases.
		Datasource nodeDatasource = dbConnection.getCatalogues2Datasource(dbObject).get(node);
		RowFilter<WufiTableModel<T>, Integer> filter = null;
		if (nodeDatasource == Datasource.ALL_SOURCES) {
			filter = getDefaultRowFilter();
		}
		else if (nodeDatasource == Datasource.USER_DEFINED) {
			if (dbConnection.wufiVersion().isCommercial()) {
				filter = userDefFilter;
			}
		}
		else if (nodeDatasource == Datasource.GLOBAL_USER_DEFINED) {
			if (dbConnection.wufiVersion().isCommercial()) {
				filter = globalUserDefFilter;
			}
		}
		else if (nodeDatasource == Datasource.IBP_SOURCES) {
			if (DBConfig.hideOnlyThermal()) {
				filter = ibpSourcesNoOnlyThermalMaterialsFilter;
			}
			else {
				filter = ibpSourcesFilter;
			}
		}
		else if (nodeDatasource == Datasource.EXT_SOURCES) {
			if (dbConnection.wufiVersion().isCommercial() && Global.EXTERN_EXISTS) {
				filter = extSourcesFilter;
			}
		}
		else if (nodeDatasource == Datasource.RECYCLE_BIN) {
			filter = recycleBinFilter;
		}
		else if (node.getId() > Datasource.USER_DEFINED.id() && node.getId() < Datasource.MAX_IBP_SOURCE) {
			if (DBConfig.hideOnlyThermal() && nodeDatasource == Datasource.THERM_CALC) {
				filter = new RowFilter<WufiTableModel<T>, Integer>() {
					@Override
					public boolean include(javax.swing.RowFilter.Entry<? extends WufiTableModel<T>, ? extends Integer> entry) {
						// When only-thermal records are hidden, the THERM_CALC node shows an empty
						// table.
						return false;
					}
				};
			}
			else {
				filter = new RowFilter<WufiTableModel<T>, Integer>() {
					@Override
					public boolean include(javax.swing.RowFilter.Entry<? extends WufiTableModel<T>, ? extends Integer> entry) {
						ModelData<?> data = (ModelData<?>) entry.getValue(columnModelData);
						return data.getDataSources().contains(nodeDatasource);
					}
				};
			}
		}
		else {
			// Plain catalogue nodes. The root datasource is looked up once here, not for each row
			// the filter checks.
			Datasource datasource = dbConnection.getRootDatasource(dbObject, node);
			filter = new RowFilter<WufiTableModel<T>, Integer>() {
				@Override
				public boolean include(javax.swing.RowFilter.Entry<? extends WufiTableModel<T>, ? extends Integer> entry) {
					ModelData<?> data = (ModelData<?>) entry.getValue(columnModelData);
					// Nodes with negative ids match a record filed in any catalogue that
					// node.stream() yields, and also check the deleted state and, outside the
					// recycle bin, the root datasource.
					if (node.getId() < 0) {
						List<Catalogue> catalogues = data.getCatalogues();
						List<Datasource> datasources = data.getDataSources();
						if (datasource == Datasource.RECYCLE_BIN) {
							return node.stream().anyMatch(catalogues::contains) && data.isDeleted();
						}
						else {
							return node.stream().anyMatch(catalogues::contains) && datasources.contains(datasource) && !data.isDeleted();
						}
					}
					else {
						// Nodes with a non-negative id only show records filed directly in that
						// catalogue.
						return data.getCatalogues().contains(node);
					}
				}
			};

		}
		rowSorter.setRowFilter(filter);
		// Columns are rebuilt after the filter change, and the panes reset to default data until a
		// row is selected again.
		setTableProperties(true);
		updateTabbedPanes(defaultData.get());
		// If the previous record is still visible under the new filter it is selected again and
		// its panes refilled.
		selectAgainIfAlreadySelected();
		if (dbConnection.wufiVersion().isCommercial()) {
			Datasource datasource = dbConnection.getRootDatasource(dbObject, node);
			// The hint appears only for a user-defined source whose filtered table is empty.
			showRightClickHint(datasource.isUserDefined() && table.getRowCount() == 0);
		}
		if (!searchPanel.isSearchActive()) {
			dbTree.requestFocus();
		}
	}
	// END valueChanged

	@NotNull
	private RowFilter<WufiTableModel<T>, Integer> filterDatasource(Datasource datasource) {
		return new RowFilter<WufiTableModel<T>, Integer>() {
			@Override
			public boolean include(javax.swing.RowFilter.Entry<? extends WufiTableModel<T>, ? extends Integer> entry) {
				ModelData<?> data = (ModelData<?>) entry.getValue(columnModelData);
				// Keeps non-deleted records in non-deleted catalogues whose sources include the
				// given datasource.
				return isNotDeleted(data) && data.getDataSources().contains(datasource);
			}
		};
	}

	protected void updateButtons(boolean isUserDefined, boolean isGlobalUserDefined) {
	}

	protected void showRightClickHint(boolean showHint) {
	}

	protected abstract void enableContextMenu(boolean isUserDefined, boolean isGlobalUserDefined);

	protected void enableContextMenu(boolean enabled, boolean isGlobalUser,
									 Action cutAction, Action copyAction, Action changeAction, Action newAction, Action deleteAction) {
		Action treeRenameAction = dbTree.getRenameAction();
		Action treeNewAction = dbTree.getNewAction();
		Action treeDeleteAction = dbTree.getDeleteAction();
		Action treeResortAction = dbTree.getResortAction();
		// In the global user-defined source all actions stay off unless the global user database
		// exists.
		if (isGlobalUser) {
			if (Global.GLOBAL_USERDB_EXISTS.get()) {
				setActions(
					enabled,
					cutAction,
					copyAction,
					changeAction,
					newAction,
					deleteAction,
					treeRenameAction,
					treeNewAction,
					treeDeleteAction,
					treeResortAction
				);
			}
			else {
				cutAction.setEnabled(false);
				copyAction.setEnabled(false);
				changeAction.setEnabled(false);
				newAction.setEnabled(false);
				deleteAction.setEnabled(false);
				treeRenameAction.setEnabled(false);
				treeNewAction.setEnabled(false);
				treeDeleteAction.setEnabled(false);
				treeResortAction.setEnabled(false);
			}
		}
		else {
			setActions(
				enabled,
				cutAction,
				copyAction,
				changeAction,
				newAction,
				deleteAction,
				treeRenameAction,
				treeNewAction,
				treeDeleteAction,
				treeResortAction
			);

		}
	}

	private void setActions(boolean enabled, Action cutAction, Action copyAction, Action changeAction,
							Action newAction, Action deleteAction,
							Action treeRenameAction, Action treeNewAction, Action treeDeleteAction, Action treeResortAction) {
		// Only cut, change and delete follow the enabled flag; copy, new and the four tree actions
		// are always enabled.
		cutAction.setEnabled(enabled);
		copyAction.setEnabled(true);
		changeAction.setEnabled(enabled);
		newAction.setEnabled(true);
		deleteAction.setEnabled(enabled);
		treeRenameAction.setEnabled(true);
		treeNewAction.setEnabled(true);
		treeDeleteAction.setEnabled(true);
		treeResortAction.setEnabled(true);
	}

	private void refreshPath(TreeNode node) {
		if (node != null) {
			Catalogue root = (Catalogue) dbTree.getModel().getRoot();
			// The tree is collapsed to the root, then only the node's path is selected and
			// expanded; selecting fires the tree listener again.
			dbTree.collapsePath(new TreePath(root));
			final TreePath path = new TreePath(dbTree.getModel().getPathToRoot(node));
			dbTree.setSelectionPath(path);
			dbTree.expandPath(path);
		}
		else {
			clearListAndTree();
		}
	}

	final void clearListAndTree() {
		clearDisplayList();
		setDefaultRowFilter();
		treeSelectionClear();
	}

	protected abstract void treeSelectionClear();

	@Override
	public final void keyTyped(KeyEvent e) {
		startString.append(e.getKeyChar());
		// The prefix grows with each typed character until the timer clears it. Example: typing
		// "g" then "y" within a second looks for names starting with "gy".
		int index = nameStartsWithLowerCase(startString.toString());
		if (index >= 0) {
			ListSelectionModel selectionModel = table.getSelectionModel();
			selectionModel.setLeadSelectionIndex(index);
			Rectangle r = table.getCellRect(table.getSelectedRow(), 0, false);
			table.scrollRectToVisible(r);
		}
		// Restarting keeps the prefix alive while keys keep coming within a second of each other.
		findTimer.restart();
	}

	private int nameStartsWithLowerCase(String prefix) {
		int index = -1;
		long size = model.getRowCount();
		// Rows are scanned in model order, so the match is the first visible row in model order,
		// not the top row of the current sort.
		for (int i = 0; i < size; i++) {
			final String name = model.get(i).getData().getName().toLowerCase();
			if (name.startsWith(prefix.toLowerCase())) {
				// A matching row hidden by the filter converts to -1 and the scan goes on; -1 is
				// returned if no visible row matches.
				index = table.convertRowIndexToView(i);
				if (index >= 0) {
					return index;
				}
			}
		}
		return index;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			useButton().doClick();
			// Consumed so the table does not also handle Enter itself.
			e.consume();
		}
	}

	@Override
	public final void keyReleased(KeyEvent e) {
	}

	private void selectAgainIfAlreadySelected() {
		ModelData<T> modelData = selectedModelData.getValue();
		if (modelData != null) {
			// The record may have left the model, or the filter may hide it; either way the
			// selection is not restored.
			int modelRowIndex = model.indexOf(modelData);
			if (modelRowIndex != -1) {
				int row = table.convertRowIndexToView(modelRowIndex);
				if (row > -1) {
					table.scrollRectToVisible(table.getCellRect(row, 0, false));
					table.setRowSelectionInterval(row, row);
					// The panes get the record stored under its first datasource and id, or
					// default data if that key is not in the map.
					DbId dbId = new DbId(modelData.getFirstDatasource(), modelData.getData().getId());
					ModelData<T> dbModelData = idToData.get(dbId);
					T data;
					if (dbModelData != null) {
						data = dbModelData.getData();
					}
					else {
						data = defaultData.get();
					}
					updateTabbedPanes(data);
				}
				else {
					// A selected record hidden by the filter leaves the table scrolled to the top.
					table.scrollRectToVisible(table.getCellRect(0, 0, false));
				}
			}
		}
		else {
			table.scrollRectToVisible(table.getCellRect(0, 0, false));
		}
	}

	private void finishSearch() {
		if (searchPanel.isSearchActive()) {
			// Stops the search panel only while a search is running.
			searchPanel.stop();
		}
	}

	boolean isNotDeleted(ModelData<?> data) {
		// A record counts as present only if neither it nor any of its catalogues is deleted.
		boolean noCatalogueDeleted = data.getCatalogues().stream().noneMatch(Catalogue::isDeleted);
		return noCatalogueDeleted && !data.isDeleted();
	}

	@Override
	public void setSelectionMode(boolean select, ResultListener<T> selectWindow) {
		// Any running search is ended before the frame switches selection mode.
		finishSearch();
		super.setSelectionMode(select, selectWindow);
	}

	private void clearDisplayList() {
		@SuppressWarnings("unchecked") DefaultListModel<String> listModel = (DefaultListModel<String>) displayList.getModel();
		listModel.removeAllElements();
	}

	@Override
	public void requestDefaultFocus() {
		// Focus goes to the tree, then the previous record is selected again if still visible.
		dbTree.requestFocusInWindow();
		selectAgainIfAlreadySelected();
	}

	private class ClearSearchStringAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The first tick after typing clears the prefix; a second tick with no new keys finds
			// it empty and stops the timer.
			if (startString.length() == 0) {
				findTimer.stop();
			}
			startString.setLength(0);
		}
	}

	private final class SearchAction extends AbstractAction {

		private static final long serialVersionUID = -3480953137881465357L;

		@Override
		public void actionPerformed(ActionEvent e) {
			searchPanel.start();
		}
	}

	private class TableMouseAdapter extends MouseAdapter {

		private final DBConnection dbConnection;
		@NotNull
		private final Supplier<@NotNull JPopupMenu> tableRecycleContextMenu;
		@NotNull
		private final Supplier<@NotNull JPopupMenu> tableContextMenu;
		@NotNull
		private final Supplier<@Nullable JPopupMenu> emptyTableContextMenu;

		TableMouseAdapter(DBConnection dbConnection, @NotNull Supplier<@NotNull JPopupMenu> tableRecycleContextMenu, @NotNull Supplier<@NotNull JPopupMenu> tableContextMenu, @NotNull Supplier<@Nullable JPopupMenu> emptyTableContextMenu) {
			this.dbConnection = dbConnection;
			this.tableRecycleContextMenu = tableRecycleContextMenu;
			this.tableContextMenu = tableContextMenu;
			this.emptyTableContextMenu = emptyTableContextMenu;
		}

		/**
		 * Any click on a row selects that row first, so the menu acts on the row under the cursor.
		 */
		private void triggerPop(MouseEvent e) {
			JTable table = (JTable) e.getSource();
			int row = table.rowAtPoint(e.getPoint());
			if (row != -1) {
				table.setRowSelectionInterval(row, row);
				if (dbConnection.wufiVersion().isCommercial()) {
					// Called from both press and release because platforms raise the popup trigger
					// on different ones; menus exist only in the commercial version.
					if (e.isPopupTrigger()) {
						int rowIndex = table.convertRowIndexToModel(row);
						ModelData<?> data = model.get(rowIndex);
						boolean isGlobalUserDef = data.getDataSources().contains(Datasource.GLOBAL_USER_DEFINED);
						boolean isUserDef = data.getDataSources().contains(Datasource.USER_DEFINED) || isGlobalUserDef;
						boolean isRecycled = data.isDeleted();
						if (isRecycled) {
							tableRecycleContextMenu.get().show(table, e.getX(), e.getY());
						}
						else {
							// Editing actions are enabled only for user-defined records outside a
							// search result.
							enableContextMenu(isUserDef && !isSearchResult(), isGlobalUserDef);
							tableContextMenu.get().show(table, e.getX(), e.getY());
						}
					}
				}
			}
			else if (dbConnection.wufiVersion().isCommercial() && e.isPopupTrigger() && table.getRowCount() == 0) {
				Catalogue node = (Catalogue) dbTree.getLastSelectedPathComponent();
				Datasource datasource = dbConnection.getRootDatasource(dbObject, node);
				if (datasource.isUserDefined()) {
					showRightClickHint(true);
					JPopupMenu emptyContext = emptyTableContextMenu.get();
					if (emptyContext != null) {
						emptyContext.show(table, e.getX(), e.getY());
					}
				}
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			triggerPop(e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			triggerPop(e);
		}

		// double click opens Button action
		@Override
		public void mouseClicked(MouseEvent e) {
			// Double click takes the use button's action, but only while the frame's select flag
			// is set.
			if (select && e.getClickCount() == 2) {
				useButton().doClick();
			}
		}

	}

}
