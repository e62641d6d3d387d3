/*
 * Starts drag-and-drop or clipboard transfers of constructions from the tree. Each transferable
 * wraps the construction currently supplied by dataSupplier together with the selected catalogue
 * node's datasource. Transfers are refused when nothing is selected or when the selection lies
 * under the recycle bin. The only data flavor is JVM-local and names ConstructionSelectionData as
 * its class.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IConstruction;
import de.syvalio.db.data.ConstructionSelection;
import de.syvalio.db.data.ConstructionSelectionData;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.model.Catalogue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TableConstructionTransferHandler extends TransferHandler
{
	private static final long serialVersionUID = -5318134276640376143L;

	private static final Logger					logger				=	LoggerFactory
																			.getLogger(TableConstructionTransferHandler.class);

	private final DBTree<IConstruction> dbTree;

	private final DBConnection					dbConnection;

	private final Supplier<IConstruction>		dataSupplier;

	/**
	 * Stays null if the flavor class cannot be loaded.
	 */
	DataFlavor				constructionFlavor;

	DataFlavor[]				flavors				=	new DataFlavor[1];

	public TableConstructionTransferHandler(DBTree<IConstruction> dbTree, DBConnection dbConnection,
			Supplier<IConstruction> dataSupplier)
	{
		this.dataSupplier = dataSupplier;
		String mimeType;
		try
		{
			// A JVM-local flavor lets the receiving side take the object reference directly,
			// within the same JVM.
			mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + ConstructionSelectionData.class.getName() + "\"";
			constructionFlavor = new DataFlavor(mimeType);
			flavors[0] = constructionFlavor;
		}
		catch (ClassNotFoundException e)
		{
			logger.error("ClassNotFound: {}", e.getMessage(), e);
		}
		this.dbTree = dbTree;
		this.dbConnection = dbConnection;
	}

	@Override
	protected Transferable createTransferable(JComponent comp)
	{
		// Returning null tells Swing there is nothing to transfer.
		if (dbTree.isSelectionEmpty())
		{
			return null;
		}
		Catalogue node = (Catalogue) dbTree.getLastSelectedPathComponent();
		// The root datasource of the selected node decides whether dragging is allowed. Nodes
		// anywhere under the recycle bin cannot be dragged out.
		Datasource datasource = dbConnection.getRootDatasource(DBObject.CONSTRUCTION, node);
		if (datasource == Datasource.RECYCLE_BIN)
			return null;

		// The transferable carries the node's own datasource, not the root one, and whatever
		// construction the supplier currently returns.
		return new ConstructionSelection(dataSupplier.get(), node.getDatasource());
	}

	@Override
	public int getSourceActions(JComponent c)
	{
		// The drop target may choose either moving or copying.
		return TransferHandler.MOVE | TransferHandler.COPY;
	}

}
