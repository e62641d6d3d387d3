/*
 * Starts drag-and-drop or clipboard transfers of materials from the tree. Each transferable wraps
 * the material currently supplied by dataSupplier together with the selected catalogue node's
 * datasource. Transfers are refused when the tree selection is empty or when the selection belongs
 * to the recycle bin. The single flavor is a JVM-local flavor naming MaterialSelectionData.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IMaterial;
import de.syvalio.db.data.MaterialSelection;
import de.syvalio.db.data.MaterialSelectionData;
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

class TableMaterialTransferHandler extends TransferHandler
{
	private static final long serialVersionUID = -5318134276640376143L;

	private static final Logger					logger				=	LoggerFactory
																			.getLogger(TableMaterialTransferHandler.class);

	private final DBTree<IMaterial> dbTree;

	private final DBConnection					dbConnection;

	private final Supplier<IMaterial> dataSupplier;

	/**
	 * Remains null when the DataFlavor constructor cannot load the named class; the failure is
	 * only logged.
	 */
	DataFlavor				materialFlavor;

	DataFlavor[]				flavors				=	new DataFlavor[1];

	public TableMaterialTransferHandler(DBTree<IMaterial> dbTree, DBConnection dbConnection, Supplier<IMaterial> dataSupplier)
	{
		super();
		this.dbTree = dbTree;
		this.dbConnection = dbConnection;
		this.dataSupplier = dataSupplier;

		String mimeType;
		try
		{
			mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + MaterialSelectionData.class.getName() + "\"";
			materialFlavor = new DataFlavor(mimeType);
			flavors[0] = materialFlavor;
		}
		catch (ClassNotFoundException e)
		{
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	protected Transferable createTransferable(JComponent comp)
	{
		// A null transferable cancels the transfer.
		if (dbTree.isSelectionEmpty())
		{
			return null;
		}
		Catalogue node = (Catalogue) dbTree.getLastSelectedPathComponent();
		// The check uses the root datasource, so any node below the recycle bin is excluded,
		// however deep it lies.
		Datasource datasource = dbConnection.getRootDatasource(DBObject.MATERIAL, node);
		if (datasource == Datasource.RECYCLE_BIN)
			return null;

		// Uses the selected node's own datasource together with the supplier's current material.
		return new MaterialSelection(dataSupplier.get(), node.getDatasource());
	}

	@Override
	public int getSourceActions(JComponent c)
	{
		// Both move and copy are offered, and the target picks one.
		return TransferHandler.MOVE | TransferHandler.COPY;
	}

}
