/*
 * Shows the catalogue hierarchy of one DBObject kind from a DBConnection as a Swing tree, with
 * context menus and keys to create, rename, move to the recycle bin, restore, erase, empty the bin
 * and re-sort. The model is a CatalogueFilteredTreeModel built from the root and recycle-bin
 * catalogues, and the DataFrame listens to selection and asks isDataFiltered which rows to hide.
 * Creating and renaming go through in-place editing: the action stores oldName and sets
 * isNewOrRenameAction, then UserDBTreeModelListener checks the committed name, saves the catalogue
 * and turns editing off. Deleting and restoring first update the backend through MaterialAction or
 * ConstructionAction, then move the node within the model. The shared idToData map is only read,
 * to test usage and to count deleted entries.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IData;
import de.syvalio.db.actions.ConstructionAction;
import de.syvalio.db.actions.DBObjectHelper;
import de.syvalio.db.actions.MaterialAction;
import de.syvalio.db.global.DBConfig;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.DbId;
import de.syvalio.db.global.Global;
import de.syvalio.db.model.Catalogue;
import de.syvalio.db.model.ModelData;
import de.syvalio.gui.TranslatedAction;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.DefaultColor;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T is the data type of the ModelData entries in idToData, which the caller passes in and this
 * tree also reads.
 */
public class DBTree<T extends IData> extends JTree {
	private static final long serialVersionUID = 8312252766755837747L;
	private static final Logger logger = LoggerFactory.getLogger(DBTree.class);

	private final DefaultTreeModel dbTreeModel;
	private final DataFrame<T> frame;
	private final DBConnection dbConnection;
	private final MaterialAction materialAction;
	private final ConstructionAction constructionAction;
	private final DBObject dbObject;
	/**
	 * Name the catalogue had before editing started; treeNodesChanged writes it back when the
	 * edited name clashes with a sibling.
	 */
	private String oldName;

	/**
	 * These instances back the context menus and the getters, so disabling recycleBinAction
	 * affects every menu built from it; the key bindings in the constructor use separate
	 * instances.
	 */
	private final Action recycleBinAction = new RecycleBinAction();
	private final Action renameAction = new RenameAction();
	private final Action newAction = new NewAction();
	private final Action deleteAction = new DeleteAction();
	private final Action resortAction = new ResortAction();

	/**
	 * Starts from DBConfig and is flipped by OnlyThermAction; the only-therm checkbox shows the
	 * inverse of this flag.
	 */
	private boolean isHideOnlyThermal = DBConfig.hideOnlyThermal();
	private final Map<DbId, ModelData<T>> idToData;
	/**
	 * Set by NewAction and RenameAction; treeNodesChanged does nothing unless it is true, so model
	 * changes outside an edit are not saved from there.
	 */
	private boolean isNewOrRenameAction = false;

	public DBTree(final DataFrame<T> frame, final DBObject dbObject, final DBConnection dbConnection, final Map<DbId, ModelData<T>> idToData) {
		this.frame = frame;
		this.dbObject = dbObject;
		this.dbConnection = dbConnection;
		this.materialAction = new MaterialAction(dbConnection);
		this.constructionAction = new ConstructionAction(dbConnection);
		final Catalogue recycleDBNode = dbConnection.getRecycleDBNode(dbObject);
		final Catalogue rootCatalogue = dbConnection.getRootCatalogue(dbObject);
		this.idToData = idToData;
		// The model receives both the root and the recycle-bin catalogue; delete() and
		// RestoreAction later move nodes between these two branches.
		dbTreeModel = new CatalogueFilteredTreeModel(rootCatalogue, recycleDBNode, dbObject, dbConnection);
		setModel(dbTreeModel);
		dbTreeModel.addTreeModelListener(new UserDBTreeModelListener());
		// Single selection lets getSelectedCatalog and every action work on exactly one catalogue.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		addTreeSelectionListener(frame);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setDragEnabled(true);
		// DropMode.ON means drops target an existing node, not the gaps between nodes;
		// DBTreeTransferHandler handles the transfer.
		setDropMode(DropMode.ON);
		setTransferHandler(new DBTreeTransferHandler(this, dbObject, frame, dbConnection));
		final DBTreeRenderer renderer = new DBTreeRenderer(this, dbObject, frame, dbConnection);
		setCellRenderer(renderer);
		addMouseListener(new MouseAdapter() {

			// Ignores clicks with Ctrl held. Otherwise it selects the row under the pointer, or
			// passes -1 when the click misses every row, and shows a menu only when a row was hit
			// and the event is the platform popup trigger.
			private void triggerPopUp(final MouseEvent e) {
				if (e.isControlDown() == false) {
					final int selRow = getRowForLocation(e.getX(), e.getY());
					setSelectionRow(selRow);
					if (selRow != -1) {
						if (e.isPopupTrigger()) {
							final Catalogue catalogue = (Catalogue) getLastSelectedPathComponent();
							// The commercial edition picks a menu in this order: user-defined
							// source, the recycle-bin node itself, a catalogue inside the bin, the
							// only-therm node, external sources. Other editions offer only the
							// only-therm menu.
							if (dbConnection.wufiVersion().isCommercial()) {
								final Datasource datasource = dbConnection.getRootDatasource(dbObject, catalogue);
								if (datasource.isUserDefined()) {
									createUserDefContextMenu().show(e.getComponent(), e.getX(), e.getY());
								} else if (catalogue.equals(dbConnection.getRecycleDBNode(dbObject))) {
									// An empty bin disables the empty-bin action; delete() enables
									// it again once something is moved there.
									if (recycleBinIsEmpty()) {
										recycleBinAction.setEnabled(false);
									}
									createRecycleBinContextMenu().show(e.getComponent(), e.getX(), e.getY());
								} else if (datasource == Datasource.RECYCLE_BIN) {
									createRecycleCatalogueContextMenu().show(e.getComponent(), e.getX(), e.getY());
								} else if (catalogue.equals(dbConnection.getOnlyThermDBNode())) {
									createOnlyThermContextMenu().show(e.getComponent(), e.getX(), e.getY());
								} else if (datasource == Datasource.EXT_SOURCES) {
									createExtProductsContextMenu().show(e.getComponent(), e.getX(), e.getY());
								}
							} else if (catalogue.equals(dbConnection.getOnlyThermDBNode())) {
								createOnlyThermContextMenu().show(e.getComponent(), e.getX(), e.getY());
							}
						}
					}
				}
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				// Handled on both press and release because isPopupTrigger is true on press on
				// some platforms and on release on others.
				if (SwingUtilities.isRightMouseButton(e)) {
					triggerPopUp(e);
				}
			}

			@Override
			public void mousePressed(final MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					triggerPopUp(e);
				}
			}
		});
		// F5, F2 and DELETE are bound to new action instances, so only the menu items show these
		// keys as accelerators.
		final KeyStroke f5Pressed = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
		getInputMap().put(f5Pressed, "aktualisieren");
		getActionMap().put("aktualisieren", new ResortAction());

		final KeyStroke f2Pressed = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
		getInputMap().put(f2Pressed, "umbenennen");
		getActionMap().put("umbenennen", new RenameAction());

		final KeyStroke entfPressed = KeyStroke.getKeyStroke("DELETE");
		getInputMap().put(entfPressed, "entfernen");
		getActionMap().put("entfernen", new DeleteAction());

		// When the global user DB appears or disappears, its node is rebuilt on the event thread.
		// The selection is saved and restored because nodeStructureChanged can drop the selection
		// beneath the node.
		Global.GLOBAL_USERDB_EXISTS.addListener((observable, oldValue, newValue) -> {
			final Catalogue userDBNode = dbConnection.getUserDBNode(dbObject, Datasource.GLOBAL_USER_DEFINED);
			SwingUtilities.invokeLater(() -> {
				final TreePath[] selectionPaths = getSelectionPaths();
				doRefresh(userDBNode);
				setSelectionPaths(selectionPaths);
			});
		});
	}

	/**
	 * Returns true only when a catalogue is selected and none of the data's catalogues passes
	 * selectedCatalog.contains. With no selection nothing is filtered. Example: with A selected
	 * and data in B and C, where A contains neither, the result is true.
	 */
	public boolean isDataFiltered(final ModelData<T> modelData) {
		boolean isFiltered = false;
		final Catalogue selectedCatalog = getSelectedCatalog();
		if (selectedCatalog != null) {
			isFiltered = modelData.getCatalogues().stream().noneMatch(selectedCatalog::contains);
		}
		return isFiltered;
	}

	@Nullable
	public Catalogue getSelectedCatalog() {
		// Null when nothing is selected; the cast relies on every tree node being a Catalogue.
		return Optional.ofNullable(getSelectionPath()).map(TreePath::getLastPathComponent).map(Catalogue.class::cast).orElse(null);
	}

	/**
	 * Uses the catalogue's own data source, or the root data source when that is null. Editable
	 * means a user-defined source, not deleted, and not the user DB node of that source itself.
	 */
	private boolean isEditable(final Catalogue catalogue) {
		Datasource datasource = catalogue.getDatasource();
		if (datasource == null) {
			datasource = dbConnection.getRootDatasource(dbObject, catalogue);
		}
		final Catalogue node = dbConnection.getUserDBNode(dbObject, datasource);
		return datasource.isUserDefined() && !catalogue.isDeleted() && Objects.equals(catalogue, node) == false;
	}

	/**
	 * Accelerators set here only show the keys in the menu; the working bindings are registered in
	 * the constructor. Paste uses the frame's own action.
	 */
	private JPopupMenu createUserDefContextMenu() {
		final JPopupMenu contextMenu = new JPopupMenu();

		final JMenuItem renameItem = new JMenuItem(renameAction);
		renameItem.setIcon(IconFontSwing.buildIcon(FontAwesome.PENCIL, Global.ICON_FONT_SIZE, DefaultColor.EDIT));
		renameItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
		contextMenu.add(renameItem);

		final JMenuItem newItem = new JMenuItem(newAction);
		newItem.setIcon(IconFontSwing.buildIcon(FontAwesome.PLUS, Global.ICON_FONT_SIZE, DefaultColor.ADD));
		contextMenu.add(newItem);

		final JMenuItem deleteItem = new JMenuItem(deleteAction);
		deleteItem.setIcon(IconFontSwing.buildIcon(FontAwesome.MINUS, Global.ICON_FONT_SIZE, DefaultColor.REMOVE));
		deleteItem.setAccelerator(KeyStroke.getKeyStroke("DELETE"));
		contextMenu.add(deleteItem);

		final JMenuItem resortItem = new JMenuItem(resortAction);
		resortItem.setIcon(IconFontSwing.buildIcon(FontAwesome.REFRESH, Global.ICON_FONT_SIZE, DefaultColor.REFRESH));
		resortItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		contextMenu.add(resortItem);
		contextMenu.addSeparator();
		final JMenuItem pasteItem = new JMenuItem(frame.pasteAction());
		pasteItem.setIcon(IconFontSwing.buildIcon(FontAwesome.CLIPBOARD, Global.ICON_FONT_SIZE));
		pasteItem.setAccelerator(KeyStroke.getKeyStroke("control V"));
		contextMenu.add(pasteItem);

		return contextMenu;
	}

	private JPopupMenu createRecycleBinContextMenu() {
		final JPopupMenu contextMenu = new JPopupMenu();

		final JMenuItem recycleBinItem = new JMenuItem(recycleBinAction);
		recycleBinItem.setIcon(IconFontSwing.buildIcon(FontAwesome.TIMES, Global.ICON_FONT_SIZE, DefaultColor.REMOVE));
		contextMenu.add(recycleBinItem);
		return contextMenu;
	}

	private JPopupMenu createRecycleCatalogueContextMenu() {
		final JPopupMenu contextMenu = new JPopupMenu();
		final JMenuItem restoreItem = new JMenuItem(new RestoreAction());
		restoreItem.setIcon(IconFontSwing.buildIcon(FontAwesome.UNDO, Global.ICON_FONT_SIZE, DefaultColor.ADD));
		contextMenu.add(restoreItem);
		final JMenuItem eraseItem = new JMenuItem(new EraseAction());
		eraseItem.setIcon(IconFontSwing.buildIcon(FontAwesome.TIMES, Global.ICON_FONT_SIZE, DefaultColor.REMOVE));
		contextMenu.add(eraseItem);
		return contextMenu;
	}

	private JPopupMenu createOnlyThermContextMenu() {
		final JPopupMenu contextMenu = new JPopupMenu();

		final JCheckBoxMenuItem checkBoxItem = new JCheckBoxMenuItem(new OnlyThermAction());
		// Checked means only-thermal entries are shown, the opposite of isHideOnlyThermal.
		checkBoxItem.setSelected(isHideOnlyThermal == false);
		contextMenu.add(checkBoxItem);

		return contextMenu;
	}

	private JPopupMenu createExtProductsContextMenu() {
		final JPopupMenu contextMenu = new JPopupMenu();
		contextMenu.add(new ExtProductsAction());
		return contextMenu;
	}

	/**
	 * Moves the selected catalogue to the recycle bin after a confirmation. An id of -1 only shows
	 * a warning. For materials, every data entry in the catalogue or its descendants is tested for
	 * use first; any hit shows warnings and stops before anything is deleted.
	 */
	private void delete() {
		final List<String> consExists = new ArrayList<>();
		final List<String> consDeleted = new ArrayList<>();
		final int[] selRows = getSelectionRows();
		if (selRows != null && selRows.length != 0) {
			final Catalogue catalogue = getSelectedCatalog();
			if (catalogue != null) {
				if (catalogue.getId() == -1) {
					JOptionPane.showMessageDialog(frame, Translator.translate("deleteErrUserDefNode"),
							Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
				} else {
					final int value = JOptionPane.showConfirmDialog(frame,
							catalogue.getName() + ": " + Translator.translate("deleteQuestion"),
							Translator.translate("warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (value == JOptionPane.YES_OPTION) {
						boolean isDeletable = true;
						final List<Catalogue> catAndChildren = DBObjectHelper.getCatAndChildren(catalogue);
						if (dbObject == DBObject.MATERIAL) {
							for (final Catalogue cat : catAndChildren) {
								final List<ModelData<T>> dataList = idToData.values().stream()
										.filter(modelData -> modelData.getCatalogues().contains(cat))
										.collect(Collectors.toList());
								for (final ModelData<T> modelData : dataList) {
									// Cleared for each entry so that each warning lists only the
									// results testUsage filled in for that entry.
									consExists.clear();
									consDeleted.clear();
									materialAction.testUsage(new DbId(cat.getDatasource(), modelData.getData().getId()), consExists, consDeleted);
									final T data = modelData.getData();
									if (!consExists.isEmpty()) {
										JOptionPane.showMessageDialog(frame, data.getName() + ": " + Translator.translate("delete.invalid",
												consExists.toString()), Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
										isDeletable = false;
									}
									if (!consDeleted.isEmpty()) {
										JOptionPane.showMessageDialog(frame, data.getName() + ": " + Translator.translate("delete.invalid.recycleBin",
												consDeleted.toString()), Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
										isDeletable = false;
									}
								}
								// Checked after each catalogue, so every entry of the failing
								// catalogue is reported before the method returns.
								if (!isDeletable) {
									return;
								}
							}
						}
						// The bin will hold at least this catalogue, so emptying it becomes
						// possible.
						if (recycleBinAction.isEnabled() == false) {
							recycleBinAction.setEnabled(true);
						}
						if (dbObject == DBObject.MATERIAL) {
							materialAction.doDeleteCatalogue(catalogue);
						} else {
							constructionAction.doDeleteCatalogue(catalogue);
						}
						// After the backend marks the catalogue deleted, the node is appended as
						// the last child of the recycle-bin node.
						dbTreeModel.removeNodeFromParent(catalogue);
						final Catalogue recycleDBNode = dbConnection.getRecycleDBNode(dbObject);
						dbTreeModel.insertNodeInto(catalogue, recycleDBNode, recycleDBNode.getChildCount());
					}
				}
			}
		}
	}

	/**
	 * The confirmation key comes from the lowercased table name: a table named X gives
	 * "delete.catalog.permanent.x". Only the DBConnection is called here; this method does not
	 * touch the tree model.
	 */
	private void deletePermanently() {

		final int[] selRows = getSelectionRows();
		if (selRows != null && selRows.length != 0) {
			final Catalogue catalogue = getSelectedCatalog();
			final String question = "delete.catalog.permanent." + dbObject.tableName().toLowerCase();
			if (catalogue != null) {
				final int value = JOptionPane.showConfirmDialog(frame, catalogue.getName() + ": " + Translator.translate(question),
						Translator.translate("warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (value == JOptionPane.YES_OPTION) {
					dbConnection.deleteCatalogueAndChildren(dbObject, catalogue);
				}
			}
		}
	}

	/**
	 * Counts deleted data entries plus deleted catalogues; for example, 2 deleted entries and 1
	 * deleted catalogue give 3, so the bin is not empty.
	 */
	boolean recycleBinIsEmpty() {
		final long totalObjs = idToData.values().stream().filter(ModelData::isDeleted).count();
		final long totalCats = dbConnection.getIdToCatalogue(dbObject).values().stream().filter(Catalogue::isDeleted)
				.count();
		return (totalObjs + totalCats) == 0;
	}

	/**
	 * Sorts the catalogue's children, records the expansion state of the whole tree, fires
	 * nodeStructureChanged (which collapses that subtree) and then reapplies the recorded state. A
	 * null catalogue does nothing.
	 */
	public void doRefresh(final Catalogue catalogue) {
		if (catalogue != null) {
			catalogue.sort();
			final Catalogue root = (Catalogue) dbTreeModel.getRoot();
			final Map<Integer, Boolean> expand = findTreeElementsToExpand(root.getChildren(), new TreePath(root));
			dbTreeModel.nodeStructureChanged(catalogue);
			expandTreeElements(expand);
		}
	}

	@Override
	public DefaultTreeModel getModel() {
		return dbTreeModel;
	}

	// Records the expansion state per row so it can be restored after a structure change
	private Map<Integer, Boolean> findTreeElementsToExpand(final Collection<Catalogue> catalogues, final TreePath treePath) {
		// Insertion order puts each parent's row before its children's rows. Only expanded
		// branches are walked, because collapsed children have no visible row.
		final Map<Integer, Boolean> expand = new LinkedHashMap<>();
		for (final Catalogue catalogue : catalogues) {
			final TreePath path = treePath.pathByAddingChild(catalogue);
			final boolean expanded = isExpanded(path);
			expand.put(getRowForPath(path), expanded);
			if (expanded) {
				expand.putAll(findTreeElementsToExpand(catalogue.getChildren(), path));
			}
		}
		return expand;
	}

	private void expandTreeElements(final Map<Integer, Boolean> expand) {
		// Applied in insertion order, so each parent is expanded before its children's recorded
		// rows are looked up.
		for (final Entry<Integer, Boolean> entry : expand.entrySet()) {
			setExpandedState(getPathForRow(entry.getKey()), entry.getValue());
		}
	}

	Action getRecycleBinAction() {
		return recycleBinAction;
	}

	public Action getRenameAction() {
		return renameAction;
	}

	Action getNewAction() {
		return newAction;
	}

	public Action getDeleteAction() {
		return deleteAction;
	}

	Action getResortAction() {
		return resortAction;
	}

	/**
	 * Updates the field and writes the value through DBConfig.hideOnlyThermal so the setting
	 * follows the toggle.
	 */
	private void setIsHideOnlyThermal(final boolean isHideOnlyThermal) {
		this.isHideOnlyThermal = isHideOnlyThermal;
		DBConfig.hideOnlyThermal(isHideOnlyThermal);
	}

	/**
	 * Opens a fixed web page in the default browser when java.awt.Desktop is supported; any
	 * failure is only logged.
	 */
	private static final class ExtProductsAction extends TranslatedAction {
		private static final long serialVersionUID = 3182330328267549849L;

		private ExtProductsAction() {
			super("externalProducts");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final String uri = "http://www.software-vendor.example/de/service/downloads/#tab2";
			if (Desktop.isDesktopSupported()) {
				try {
					Desktop.getDesktop().browse(new URI(uri));
				} catch (final Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
		}
	}

	private final class OnlyThermAction extends TranslatedAction {
		private static final long serialVersionUID = 3182330328267549849L;

		private OnlyThermAction() {
			super("onlyTherm");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Flips the flag, resets the frame's row filter so the table follows the new setting,
			// then rebuilds the only-therm node.
			setIsHideOnlyThermal(!isHideOnlyThermal);
			frame.setDefaultRowFilter();
			doRefresh(dbConnection.getOnlyThermDBNode());
		}
	}

	private final class RestoreAction extends TranslatedAction {
		private static final long serialVersionUID = 3239906337140161960L;

		private RestoreAction() {
			super("restore.catalog");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// The restore target is the user DB node when the parent id is -1, otherwise the
			// parent found by DbId if it exists and is not deleted. If no such parent exists, the
			// user is asked; on yes the catalogue goes under the user DB node with exists false.
			final Catalogue catalogue = (Catalogue) getLastSelectedPathComponent();
			final Datasource datasource = catalogue.getDatasource();
			Catalogue parentCatalogue = dbConnection.getUserDBNode(dbObject, datasource);
			boolean exists = false;
			final int parentNr = dbConnection.getParentCatId(dbObject, catalogue);
			if (parentNr == -1) {
				exists = true;
			} else {
				parentCatalogue = dbConnection.getIdToCatalogue(dbObject).get(new DbId(datasource, parentNr));
				if (parentCatalogue != null && parentCatalogue.isDeleted() == false) {
					exists = true;
				}
			}
			if (!exists) {
				final int value = JOptionPane.showConfirmDialog(frame, Translator.translate("restore.catalog.question"),
						Translator.translate("warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (value != JOptionPane.YES_OPTION) {
					return;
				}
				parentCatalogue = dbConnection.getUserDBNode(dbObject, datasource);
			}
			// The node leaves the bin branch before the backend restore and is then appended to
			// the target parent, which is re-sorted. The empty-bin action is disabled if nothing
			// deleted remains.
			dbTreeModel.removeNodeFromParent(catalogue);
			if (dbObject == DBObject.MATERIAL) {
				materialAction.doRestoreCatalogue(catalogue, parentCatalogue, exists);
			} else {
				constructionAction.doRestoreCatalogue(catalogue, parentCatalogue, exists);
			}
			dbTreeModel.insertNodeInto(catalogue, parentCatalogue, parentCatalogue.getChildCount());
			doRefresh(parentCatalogue);
			if (recycleBinIsEmpty()) {
				recycleBinAction.setEnabled(false);
			}
		}
	}

	private final class RecycleBinAction extends TranslatedAction {
		private static final long serialVersionUID = -3147183060021539176L;

		private RecycleBinAction() {
			super("emptyRecycleBin");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Collects deleted data entries and deleted catalogues, and the prompt uses a singular
			// or plural text with the total count. Entries are deleted by a DbId built from their
			// first data source; catalogues are deleted in ascending id order.
			final List<ModelData<T>> dataList = idToData.values().stream()
					.filter(ModelData::isDeleted)
					.collect(Collectors.toList());
			final Map<DbId, Catalogue> idToCatalogue = dbConnection.getIdToCatalogue(dbObject);
			final List<Catalogue> catalogues = idToCatalogue.values().stream().filter(Catalogue::isDeleted)
					.collect(Collectors.toList());
			final int anz = dataList.size() + catalogues.size();
			String message;
			if (anz == 1) {
				message = Translator.translate("delete.recycleBin.oneElement");
			} else {
				message = Translator.translate("delete.recycleBin.moreElements", anz);
			}
			final int value = JOptionPane.showConfirmDialog(frame, message, Translator.translate("warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (value == JOptionPane.YES_OPTION) {
				dataList.stream()
						.map(data -> new DbId(data.getFirstDatasource(), data.getData().getId()))
						.forEach(id -> dbConnection.delete(dbObject, id));
				catalogues.stream().sorted(Comparator.comparing(Catalogue::getId)).forEachOrdered(c -> dbConnection.deleteCatalogue(dbObject, c));
				recycleBinAction.setEnabled(false);
			}
		}
	}

	private final class ResortAction extends TranslatedAction {
		private static final long serialVersionUID = 3871048191048682917L;

		private ResortAction() {
			super("resort");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Re-sorts the parent of the selected catalogue, except when the parent is null or the
			// root catalogue.
			final Catalogue lastSelected = getSelectedCatalog();
			if (lastSelected != null) {
				final Catalogue parent = lastSelected.getParent();
				if (parent != null && dbConnection.getRootCatalogue(dbObject).equals(parent) == false) {
					doRefresh(parent);
				}
				final Datasource datasource = lastSelected.getDatasource();
				if (datasource != Datasource.USER_DEFINED && datasource == Datasource.GLOBAL_USER_DEFINED && Global.GLOBAL_USERDB_EXISTS.get()) {
				}
			}
		}
	}

	private final class EraseAction extends TranslatedAction {
		private static final long serialVersionUID = 3182330328267549849L;

		private EraseAction() {
			super("erase.catalog");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			deletePermanently();
		}
	}

	private final class DeleteAction extends TranslatedAction {
		private static final long serialVersionUID = 3182330328267549849L;

		private DeleteAction() {
			super("delete.catalog");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final Catalogue catalogue = getSelectedCatalog();
			if (catalogue != null) {
				// Chooses by root data source. Inside the recycle bin, it erases permanently only
				// when the source name equals the translated "recycleBin"; for user-defined
				// sources it calls delete(); for any other source it does nothing.
				final Datasource ds = dbConnection.getRootDatasource(dbObject, catalogue);
				if (ds == Datasource.RECYCLE_BIN) {
					if (Translator.translate("recycleBin").equals(ds.getName())) {
						deletePermanently();
					}
				} else if (ds.isUserDefined()) {
					delete();
				}
			}
		}
	}

	private final class NewAction extends TranslatedAction {
		private static final long serialVersionUID = -7751231170912651482L;

		private NewAction() {
			super("create.catalog");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Creates a catalogue under the selected one and stores its initial name as oldName.
			// It then enables editing, selects the new path and opens the editor; committing the
			// edit fires treeNodesChanged.
			final Catalogue parent = (Catalogue) getLastSelectedPathComponent();
			final Catalogue catalogue = dbConnection.createCatalogue(dbObject, parent);
			oldName = catalogue.getName();
			setEditable(true);
			final TreePath path = new TreePath(getModel().getPathToRoot(catalogue));
			setSelectionPath(path);
			startEditingAtPath(path);
			isNewOrRenameAction = true;
		}
	}

	private final class RenameAction extends TranslatedAction {
		private static final long serialVersionUID = 6167296660496122251L;

		private RenameAction() {
			super("rename");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// oldName is stored even when the catalogue turns out not to be editable, in which
			// case nothing else happens.
			final Catalogue catalogue = (Catalogue) getLastSelectedPathComponent();
			if (catalogue != null) {
				oldName = catalogue.getName();
				if (isEditable(catalogue)) {
					setEditable(true);
					startEditingAtPath(getSelectionPath());
					isNewOrRenameAction = true;
				}
			}
		}
	}

	public class UserDBTreeModelListener implements TreeModelListener {

		@Override
		public void treeNodesChanged(final TreeModelEvent e) {
			if (isNewOrRenameAction) {
				final Catalogue parent = (Catalogue) e.getTreePath().getLastPathComponent();
				try {
					final int index = e.getChildIndices()[0];
					final Catalogue node = parent.getChildAt(index);
					final Datasource datasource = node.getDatasource();
					String newName = node.getName();
					final String newCreatedName = Translator.translate("newCatalog");
					if (newCreatedName.equals(newName) == false) {
						final boolean nameExists = parent.getChildren().stream()
								.filter(catalogue -> catalogue.getId() != node.getId())
								.map(Catalogue::getName).anyMatch(name -> name.equalsIgnoreCase(node.getName()));
						if (nameExists) {
							JOptionPane.showMessageDialog(frame, newName + ": " + Translator.translate("invalidName"),
									Translator.translate("information"), JOptionPane.WARNING_MESSAGE);
							newName = oldName;
							node.setName(newName);
						}
					}
					logger.debug("in treeNodesChanged: catalogue {} is saved", node);
					dbConnection.saveCatalogue(dbObject, datasource, node);
				} catch (final NullPointerException ex) {
					logger.error(ex.getMessage(), ex);
				}
				setEditable(false);
				isNewOrRenameAction = false;
			}
		}

		@Override
		public void treeNodesInserted(final TreeModelEvent e) {
		}

		@Override
		public void treeNodesRemoved(final TreeModelEvent e) {
		}

		@Override
		public void treeStructureChanged(final TreeModelEvent e) {
		}
	}
}
