/*
 * Shows, as a single-selection tree, the user database node that the DBConnection builds for a
 * given object and data source. The tree keeps its own DefaultTreeModel and returns it from
 * getModel, so callers can change nodes without a cast. A private renderer draws every node with
 * folder icons, leaves included, and uses a grayed folder for disabled nodes.
 */
package de.syvalio.db.gui;

import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.util.GrayedIcon;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class UserDBTree extends JTree implements TreeSelectionListener {

	private static final long serialVersionUID = 7946567384131600052L;

	private DefaultTreeModel userDBTreeModel;

	public UserDBTree(DBObject dbObject, Datasource datasource, DBConnection dbConnection) {
		userDBTreeModel = new DefaultTreeModel(dbConnection.getUserDBNode(dbObject, datasource));
		this.setModel(userDBTreeModel);

		this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		this.addTreeSelectionListener(this);
		this.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.setCellRenderer(new UserDBTreeRenderer());
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
	}

	@Override
	public DefaultTreeModel getModel() {
		// Returns the field set in the constructor, typed as DefaultTreeModel so callers can
		// insert or reload nodes directly.
		return userDBTreeModel;
	}

	private static class UserDBTreeRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 4739592344801199307L;

		public UserDBTreeRenderer() {
			super();
			this.setOpenIcon(UIManager.getIcon("Tree.openIcon"));
			this.setClosedIcon(UIManager.getIcon("Tree.closedIcon"));
			// Leaves use the closed-folder icon too, so they look like empty folders, not
			// documents.
			this.setLeafIcon(UIManager.getIcon("Tree.closedIcon"));
			// Disabled nodes show a grayed copy of the closed-folder icon.
			this.setDisabledIcon(new GrayedIcon(UIManager.getIcon("Tree.closedIcon")));
		}

	}

}
