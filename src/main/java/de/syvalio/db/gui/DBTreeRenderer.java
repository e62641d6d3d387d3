/*
 * Renders each node of the catalogue tree, choosing text, tooltip, enabled state, foreground
 * colour, font weight and recycle-bin icon. It decides these from two values: the datasource the
 * connection maps the node to, and the node's root datasource. Each call first takes the default
 * renderer state and then applies overrides in a fixed order, so later steps win. The
 * search-result highlight comes last and replaces any earlier colour. The two global-DB colour
 * fields carry state between calls but are rewritten just before each use. Any exception is
 * logged, and the component is still returned.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IData;
import de.syvalio.db.global.DBConfig;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.Global;
import de.syvalio.db.model.Catalogue;
import de.syvalio.db.util.DBGuiUtil;
import de.syvalio.db.util.GrayedIcon;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.util.DefaultColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.net.URL;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//########################################################################################################################
@SuppressWarnings("TooBroadScope")
class DBTreeRenderer extends DefaultTreeCellRenderer {

	private static final Logger  logger             = LoggerFactory.getLogger(DBTreeRenderer.class);
	private static final long serialVersionUID      = -9206245848692838437L;

	private final DataFrame<? extends IData> baseFrame;
	private final DBConnection dbConnection;
	/**
	 * Loaded once in the constructor and picked per call for the recycle-bin node, depending on
	 * whether the tree reports the bin as empty.
	 */
	private       ImageIcon  emptyRecycleBinIcon, fullRecycleBinIcon;
	/**
	 * Written only in the GLOBAL_USER_DEFINED branch, immediately before being read, so a value
	 * from a previous cell never leaks into another kind of node.
	 */
	private       Color      globalDBColor, selectedGlobalDBColor;
	private final DBTree<? extends IData> dbTree;
	private final DBObject     dbObject;

	//--------------------------------------------------------------------------------------------------------------------
	public DBTreeRenderer(
			DBTree<? extends IData> dbTree, DBObject dbObject, DataFrame<? extends IData> baseFrame, DBConnection dbConnection) {

		this.dbTree  = dbTree;
		this.dbObject  = dbObject;
		this.baseFrame = baseFrame;

		// Set the tree icons.
		setOpenIcon    (                               UIManager.getIcon   ("Tree.openIcon"));
		setClosedIcon  (                               UIManager.getIcon   ("Tree.closedIcon"));
		setLeafIcon    (                               UIManager.getIcon   ("Tree.closedIcon"));
		// The disabled icon is a grayed version of the closed icon; it shows when
		// setEnabled(false) hides a thermal-only node.
		setDisabledIcon(new GrayedIcon(UIManager.getIcon("Tree.closedIcon")));

		// Absolute resource paths, resolved through the DBTree class.
		final URL fileEmptyRecycleBin = DBTree.class.getResource("/de/syvalio/db/resources/icons/trash_empty.png");
		final URL fileFullRecycleBin  = DBTree.class.getResource("/de/syvalio/db/resources/icons/trash_full.png");
		emptyRecycleBinIcon = new ImageIcon(fileEmptyRecycleBin);
		fullRecycleBinIcon = new ImageIcon(fileFullRecycleBin);

		this.dbConnection = dbConnection;
	}

	//--------------------------------------------------------------------------------------------------------------------
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value
											, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		try {
			// The default renderer call must come first, because it resets colours, icon and font;
			// every override below depends on running after it.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			// Every node value is cast to Catalogue; a value of another type throws, is logged by
			// the catch, and leaves the cell as the default renderer drew it.
			final Catalogue  node = (Catalogue)value;
			setText  (node.getName());
			// Null when the connection has no datasource for this node; null is not hidden and
			// matches none of the icon or bold branches below.
			Datasource ds = dbConnection.getCatalogues2Datasource(dbObject).get(node);
			// Hidden only when both hold: the node's datasource has the THERM_CALC id, and the
			// configuration asks to hide thermal-only entries.
			boolean isHidden = (ds != null) && ((ds.id() == Datasource.THERM_CALC.id())&& DBConfig.hideOnlyThermal());
			setEnabled(!isHidden);
			if(isHidden) {
				setToolTipText(Translator.translate("hideOnlyThermalMessage"));
				setForeground (Color.LIGHT_GRAY);
			}
			else {
				setToolTipText(value.toString());
			}

			//-----------------[...COLORING...]--------------
			final Datasource rootDatasource = dbConnection.getRootDatasource(dbObject, node);
			// Nodes under ALL_SOURCES keep the default colours.
			if(rootDatasource != Datasource.ALL_SOURCES) {
				// A node under the recycle bin, or a deleted node, is dark gray, which also
				// replaces the light gray set for hidden nodes.
				if     ((rootDatasource == Datasource.RECYCLE_BIN) || node.isDeleted())        setForeground(Color.DARK_GRAY);
				else {
					if      (rootDatasource == Datasource.USER_DEFINED) {
						setForeground(DefaultColor.REMOVE);
					}
					else if (rootDatasource == Datasource.EXT_SOURCES) {
						// The font is derived from the current font on each call, so weight
						// changes never accumulate across cells.
						setFont(getFont().deriveFont(Font.PLAIN));
						if(sel) setForeground(DBGuiUtil.LIGHT_ORANGE);
						else    setForeground(DBGuiUtil.ORANGE);
					}
					else if(rootDatasource == Datasource.GLOBAL_USER_DEFINED) {
						// The flag is read on every paint, so the global colours follow it without
						// rebuilding the renderer.
						if(Global.GLOBAL_USERDB_EXISTS.get()) {
							setGlobalDBColor(DBGuiUtil.ORANGE);
							setSelectedGlobalDBColor(DBGuiUtil.LIGHT_ORANGE);
					}
						else {
							setGlobalDBColor(Color.LIGHT_GRAY);
							setSelectedGlobalDBColor(Color.LIGHT_GRAY);
						}
						setFont(getFont().deriveFont(Font.PLAIN));
						if(sel) setForeground(selectedGlobalDBColor);
						else   setForeground(globalDBColor);
					}
				}
			}
			//-----------------------------------------------
			if(ds == Datasource.RECYCLE_BIN) {
				if     (dbTree.recycleBinIsEmpty()) setIcon(emptyRecycleBinIcon);
				else                                setIcon(fullRecycleBinIcon);
			}

			// The weight is decided here for every node, so the PLAIN set in the colouring block
			// is always replaced: bold for these four datasources, plain otherwise.
			if(    (ds == Datasource.IBP_SOURCES)
				||(ds == Datasource.USER_DEFINED)
				||(ds == Datasource.GLOBAL_USER_DEFINED)
						||(ds == Datasource.RECYCLE_BIN)) {
				setFont(getFont().deriveFont(Font.BOLD));
			}
			else {
				setFont(getFont().deriveFont(Font.PLAIN));
	}
			// Applied last so that a matching search path is always drawn light blue, whatever
			// colour was chosen above.
			final boolean isSearchResult = baseFrame.isSearchResult();
			if(isSearchResult) {
				for(final TreePath aSearchExpansion : baseFrame.getSearchExpansion()){
					//assure the same order
					final TreePath path = new TreePath(dbTree.getModel().getPathToRoot(node));
					if(java.util.Arrays.equals(aSearchExpansion.getPath(), path.getPath()))
						setForeground(DBGuiUtil.LIGHT_BLUE);
				}
			}
		}
		catch(final Exception e) {
			// Failures are swallowed, so one bad node does not break painting of the whole tree.
			logger.error(e.getMessage(), e);
		}
		return this;
	}

	//--------------------------------------------------------------------------------------------------------------------
	private void setGlobalDBColor(final Color currentGlobalDBColor) {this.globalDBColor = currentGlobalDBColor;}

	//--------------------------------------------------------------------------------------------------------------------
	private void setSelectedGlobalDBColor(final Color currentSelectedGlobalDBColor) {
		this.selectedGlobalDBColor = currentSelectedGlobalDBColor;
	}

	//--------------------------------------------------------------------------------------------------------------------
}
