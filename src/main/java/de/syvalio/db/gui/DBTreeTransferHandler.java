/*
 * Provides drag-and-drop for the catalogue tree, for three payloads: catalogues, materials and
 * constructions. Catalogues are exported only from user-defined datasources with an id other than
 * -1, wrapped in a NodeTransferable that uses a JVM-local object-reference flavor. canImport
 * accepts drops only onto catalogues of a user-defined datasource. For catalogue payloads it also
 * rejects dropping onto the node itself, onto its current parent, or next to a sibling with the
 * same name. importData repeats canImport, then dispatches on the payload type: catalogues go to
 * DBConnection, while materials and constructions go to their action objects. Moving a material or
 * construction with a positive id asks for confirmation and then copies instead. Every accepted
 * drop ends by refreshing the destination catalogue.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IConstruction;
import de.syvalio.db.IData;
import de.syvalio.db.IMaterial;
import de.syvalio.db.actions.ConstructionAction;
import de.syvalio.db.actions.MaterialAction;
import de.syvalio.db.data.ConstructionSelectionData;
import de.syvalio.db.data.MaterialSelectionData;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.DbId;
import de.syvalio.db.global.Global;
import de.syvalio.db.model.Catalogue;
import de.syvalio.gui.translation.Translator;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//########################################################################################################################
class DBTreeTransferHandler extends TransferHandler {

	private static final Logger logger                = LoggerFactory.getLogger(DBTreeTransferHandler.class);
	private static final long serialVersionUID        = -2046271469616524802L;

	private final DBTree<? extends IData> dbTree;
	private final DBObject dbObject;
	private final Component             parentComponent;
	private final DefaultTreeModel      dbTreeModel;
	private final DBConnection          dbConnection;
	private final MaterialAction        materialAction;
	private final ConstructionAction    constructionAction;

	/**
	 * All three flavors use the JVM-local object-reference MIME type, so payloads pass by
	 * reference inside one process.
	 */
	private       DataFlavor            nodesFlavor, materialFlavor, constructionFlavor;
	/**
	 * Advertised by NodeTransferable in this order, with the catalogue flavor first; entries after
	 * a failed flavor creation remain null.
	 */
	private       DataFlavor[]          flavors = new DataFlavor[3];

	//-----------------------------------------------------------------------------------------------------------------
	DBTreeTransferHandler(
			DBTree<? extends IData> dbTree, DBObject dbObject, Component parent, DBConnection dbConnection) {

		super();
		this.dbTree     = dbTree;
		this.dbObject = dbObject;
		parentComponent = parent;
		dbTreeModel     = dbTree.getModel();
		this.dbConnection = dbConnection;
		materialAction = new MaterialAction(dbConnection);
		constructionAction = new ConstructionAction(dbConnection);
		try {
			// The class name is quoted in the MIME parameter; DataFlavor loads that class, which
			// is why ClassNotFoundException is caught.
			final String mimeTypeCatalogue = "application/x-java-jvm-local-objectref;class=\"" + CatalogueTransferData.class.getName() + "\"";
			nodesFlavor = new DataFlavor(mimeTypeCatalogue);
			final String mimeTypeMaterial = "application/x-java-jvm-local-objectref;class=\"" + MaterialSelectionData.class.getName() + "\"";
			materialFlavor = new DataFlavor(mimeTypeMaterial);
			final String mimeTypeConstruction = "application/x-java-jvm-local-objectref;class=\"" + ConstructionSelectionData.class.getName() + "\"";
			constructionFlavor = new DataFlavor(mimeTypeConstruction);
			flavors[0]  = nodesFlavor;
			flavors[1]  = materialFlavor;
			flavors[2]  = constructionFlavor;
		}
		catch(final ClassNotFoundException e) {
			logger.trace(e.getMessage(), e);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean canImport(TransferSupport support) {
		// Only real drops are considered, never clipboard pastes.
		if (!support.isDrop()) return false;

		support.setShowDropLocation(true);

		final JTree.DropLocation      dl       = (JTree.DropLocation)support.getDropLocation();
		final TreePath                path     = dl.getPath();
		// The path is null when the pointer is not over a row.
		if(path == null) return false;
		final JTree                   tree     = (JTree)support.getComponent();
		final int                     dropRow  = tree.getRowForPath(path);
		final Catalogue dropNode = (Catalogue)path.getLastPathComponent();
		final int[]                   selRows  = tree.getSelectionRows();
		final Datasource datasource = dropNode.getDatasource();
		// This destination rule applies to all three payload types.
		if(!datasource.isUserDefined()) return false;
		final Transferable            t        = support.getTransferable();
		try {
			final Object object;
			// The first supported flavor wins, checked in this order: catalogue, material,
			// construction.
			if       (support.isDataFlavorSupported(nodesFlavor)) {
				object = t.getTransferData(nodesFlavor);
			}
			else if (support.isDataFlavorSupported(materialFlavor)) {
				object = t.getTransferData(materialFlavor);
			}
			else if(support.isDataFlavorSupported(constructionFlavor)) {
				object = t.getTransferData(constructionFlavor);
			}
			else {
				return false;
			}
			if(object instanceof CatalogueTransferData) {
				// Only the first selected row is compared, so dropping a node onto its own row is
				// rejected.
				if(selRows != null) if (selRows[0] == dropRow) return false;
				// The dragged node is taken from the tree's current selection, not from the
				// payload.
				final Catalogue  draggedNode     = (Catalogue)tree.getSelectionPath().getLastPathComponent();
				final Catalogue  parent          = draggedNode.getParent();
				// Dropping onto the node's current parent would change nothing, so it is refused.
				if(parent.equals(dropNode))       return false;
				final Catalogue node        = ((CatalogueTransferData)object).node;
				final String           nodeName    = node.getName();
				final Enumeration      children    = dropNode.children();
				// Names must be unique among the drop target's children, compared
				// case-sensitively. For example, dragging "Walls" onto a catalogue that already
				// has a child "Walls" is rejected.
				if (children != null) while(children.hasMoreElements()) {
					final Catalogue child     = (Catalogue)children.nextElement();
					final String           childName = child.getName();
					if(childName.equals(nodeName)) {
						return false;
					}
				}
			}
		}
		catch (final UnsupportedFlavorException | IOException e) {
			// After logging, control reaches the final return true, so the drop is still accepted.
			logger.error(e.getMessage(), e);
		}
		// Material and construction payloads are accepted on the datasource check alone.
		return true;
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	protected Transferable createTransferable(JComponent c) {
		final JTree         tree = (JTree)c;
		// The export source is the tree's selected node.
		final Catalogue node = (Catalogue)tree.getSelectionPath().getLastPathComponent();
		// Don't allow a deleted catalogue to be transferred
		if (node.isDeleted())
			return null;
		final Datasource datasource = node.getDatasource();
		// Only real user-defined or global user-defined catalogues are exported, meaning those
		// whose id is not -1; returning null cancels the drag.
		if(   (datasource == Datasource.USER_DEFINED       && node.getId() != -1)
			||(datasource == Datasource.GLOBAL_USER_DEFINED&& node.getId() != -1)) {
			// A new Catalogue built from the node travels in the transfer, so importData looks up
			// the live tree node again by datasource and id.
			final Catalogue copy = new Catalogue(node);
			return new NodeTransferable(copy);
		}
		else {
			return null;
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	protected void exportDone(JComponent c, Transferable t, int action) {
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public int getSourceActions(JComponent c) {return COPY_OR_MOVE;}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean importData(TransferSupport support) {
		// Any action other than MOVE counts as a copy.
		boolean isCopy = (support.getUserDropAction() != MOVE);
		// Re-running canImport repeats all checks, including reading the transfer data.
		if (!canImport(support)) return false;

		final JTree.DropLocation dl   = (JTree.DropLocation)support.getDropLocation();
		final TreePath           dest = dl.getPath();
		final Catalogue     dstCatalogue  = (Catalogue)dest.getLastPathComponent();
		final Datasource   dstDatasource = dstCatalogue.getDatasource();
		try {
			final Transferable t = support.getTransferable();
			final DataFlavor[] dataFlavors = support.getDataFlavors();
			// Uses the first flavor the support reports; for this tree's own NodeTransferable that
			// is the catalogue flavor.
			final Object o = t.getTransferData(dataFlavors[0]);
			if(o instanceof CatalogueTransferData) {
				final Catalogue transferredCatalogue = ((CatalogueTransferData) o).node;
				// The live node is found by the key (datasource, id), because the payload is a
				// separate object; the lookup can yield null if the key is absent.
				final Map<DbId, Catalogue> idToCatalogue = dbConnection.getIdToCatalogue(dbObject);
				final DbId key = new DbId(transferredCatalogue.getDatasource(), transferredCatalogue.getId());
				final Catalogue catalogue = idToCatalogue.get(key);
				// Within one datasource only a move is allowed and a copy returns false. The tree
				// model is updated first, appending the node as the last child, and then the
				// connection records the move.
				if(transferredCatalogue.getDatasource() == dstDatasource) {
					if(isCopy) return false;
					dbTreeModel.removeNodeFromParent(catalogue);
					dbTreeModel.insertNodeInto(catalogue, dstCatalogue, dstCatalogue.getChildCount());
					dbConnection.moveCatalogue(dbObject, catalogue, dstCatalogue);
				}
				else {
					// Across datasources, a copy uses the transferred object, while cut-and-paste
					// uses the live node.
					if(isCopy) {
						dbConnection.copyCatalogue(   dbObject, transferredCatalogue, dstCatalogue);
					}
					else       dbConnection.cutAndPasteCatalogue(dbObject, catalogue,  dstCatalogue);
				}
			}
			else if(o instanceof MaterialSelectionData) {
				final IMaterial matTransData = ((MaterialSelectionData)o).getData();
				final Datasource srcDatasource = ((MaterialSelectionData)o).getDatasource();
				final boolean isDifferentDatasource = (srcDatasource != dstDatasource);
				final boolean isUserDefinedSrcDatasource = srcDatasource.isUserDefined();
				if(support.getUserDropAction() == MOVE) {
					// A positive id marks a material that cannot simply be moved. Ids above
					// MAX_IBP_MATNR are labelled external and the rest IBP; for example,
					// MAX_IBP_MATNR + 1 gives "sources.external".
					if(matTransData.getId() > 0) {
						String source;
						if(matTransData.getId() > Global.MAX_IBP_MATNR) {
							source = Translator.translate("sources.external");
						}
						else {
							source = Translator.translate("sources.ibp");
						}
						int value = JOptionPane.showConfirmDialog(
								parentComponent,
								Translator.translate("notAllowed.dragMove.material", source),
								Translator.translate("warning"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
						if(value != JOptionPane.YES_OPTION) return false; //nothing must be done

						// After confirmation, the material is copied instead, and the false flag
						// keeps the source untouched.
						materialAction.doCopy(dstCatalogue, matTransData, isDifferentDatasource, false); //nothing must be removed
					}
					else {
						// Materials with an id of zero or below are moved.
						materialAction.doMove(srcDatasource, dstCatalogue, matTransData, isDifferentDatasource);
					}
				}
				else {
					// A copy passes whether the source datasource is user-defined.
					materialAction.doCopy(dstCatalogue, matTransData, isDifferentDatasource, isUserDefinedSrcDatasource);
				}
			}
			else if(o instanceof ConstructionSelectionData) {
				final IConstruction consTransData = ((ConstructionSelectionData)o).getData();
				final Datasource srcDatasource = ((ConstructionSelectionData)o).getDatasource();
				final boolean isDifferentDatasource = (srcDatasource != dstDatasource);
				final boolean isUserDefinedSrcDatasource = srcDatasource.isUserDefined();
				// When copying across datasources, the construction's user-defined materials are
				// copied into the destination first, before the construction itself.
				if(support.getUserDropAction() != MOVE) {   //copy
					if(isDifferentDatasource) {
						constructionAction.copyUserDefMaterials(dstCatalogue, consTransData);
					}
					constructionAction.doCopy(dstCatalogue, consTransData, isDifferentDatasource, isUserDefinedSrcDatasource);
				}
				else {
					// The id rule mirrors the material branch: ids of zero or below move, while
					// positive ids ask for confirmation and then copy.
					if(consTransData.getId() <= 0) {
						if(isDifferentDatasource) {
							constructionAction.copyUserDefMaterials(dstCatalogue, consTransData);
						}
						constructionAction.doMove(srcDatasource, dstCatalogue, consTransData, isDifferentDatasource);
					}
					else {
						int value = JOptionPane.showConfirmDialog(
								parentComponent,
								Translator.translate("notAllowed.dragMove.construction"),
								Translator.translate("warning"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
						if(value != JOptionPane.YES_OPTION) return false; //nothing must be done
						// nothing must be removed
						constructionAction.doCopy(dstCatalogue, consTransData, isDifferentDatasource, false);
					}
				}
			}
		}
		catch (final UnsupportedFlavorException | IOException e) {
			// After logging, the refresh still runs and the drop reports success.
			logger.error(e.getMessage(), e);
		}
		// Reached by every import that did not return early, whatever the payload type.
		dbTree.doRefresh(dstCatalogue);
		return true;
	}

	//--------------------------------------------------------------------------------------------------------------------
	private class NodeTransferable implements Transferable {
		/**
		 * The same payload object is returned on every getTransferData call.
		 */
		CatalogueTransferData catalogueTransferData;

		//----------------------------------------------------------------------------------------------------------------
		public NodeTransferable(Catalogue node) {
			catalogueTransferData = new CatalogueTransferData();
			catalogueTransferData.node = node;
		}

		//----------------------------------------------------------------------------------------------------------------
		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			// Only the catalogue flavor is accepted here, even though getTransferDataFlavors lists
			// all three.
			if(!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
			return catalogueTransferData;
		}

		//----------------------------------------------------------------------------------------------------------------
		@Override
		public DataFlavor[] getTransferDataFlavors() {return flavors;}

		//----------------------------------------------------------------------------------------------------------------
		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {return nodesFlavor.equals(flavor);}

		//----------------------------------------------------------------------------------------------------------------
	}

	//--------------------------------------------------------------------------------------------------------------------
	private static class CatalogueTransferData {
		/**
		 * Read and written directly by the enclosing handler.
		 */
		private Catalogue node;
	}

	//--------------------------------------------------------------------------------------------------------------------
}
