/*
 * Backs an editable table of building layers, where the user can change only each layer's
 * thickness. New rows are filled from a material picked in a material dialog. If the material
 * comes from a datasource other than this model's own, it is used only after the user agrees, and
 * it is first pasted into a user-defined datasource. Layers move in and out through Transferable
 * objects. Every structural change updates the inherited `layer` list and the `anzItems` counter
 * together and then fires the matching table event, so the two must stay in step.
 */
package de.syvalio.db.model;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.ILayer;
import de.syvalio.db.IMaterial;
import de.syvalio.db.data.Layer;
import de.syvalio.db.data.LayersTransferData;
import de.syvalio.db.data.TransferableLayers;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.DbId;
import de.syvalio.db.global.DlgOption;
import de.syvalio.db.global.Global;
import de.syvalio.db.gui.DBMatFrame;
import de.syvalio.db.util.DBGuiUtil;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;

import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditableAssemblyTableModel extends AssemblyTableModel {

	private static final long	serialVersionUID	= 2164889868137930754L;
	private static final Logger	logger				= LoggerFactory.getLogger(EditableAssemblyTableModel.class);

	/**
	 * Per-instance format. It checks typed thickness strings and turns non-string values into
	 * text.
	 */
	private final NumberFormat	localDsf	= new DecimalScientificFormat();
	private final DBConnection	dbConnection;
	/** to set as owner dialog for DBMatFrame */
	private Window				owner;
	/**
	 * This model's own datasource. getLayerData compares it by reference with the datasource the
	 * user picks.
	 */
	private Datasource			datasource;

	public EditableAssemblyTableModel(final Window owner, final Datasource datasource,
									  @NotNull final List<ILayer> layer, @NotNull final DBConnection dbConnection) {
		super(layer);
		this.owner = owner;
		this.datasource = datasource;
		this.dbConnection = dbConnection;
	}

	@Override
	public boolean isCellEditable(final int row, final int col) {
		// Only the thickness column opens an editor. setValueAt also handles column 1 for calls
		// made from code.
		return col == 2;
	}

	@Override
	public void setValueAt(final Object value, final int row, final int col) {
		// A ParseException or IllegalArgumentException is dropped. The layer then keeps its old
		// value, and no update event fires because the throw skips fireTableCellUpdated.
		try {
			if (col == 1) {
				layer.get(row).setMatName((String) value);
			} else if (col == 2) {
				String thickness;
				if (value instanceof String) {
					final String val = (String) value;
					// The parse is done only to check the text. The string as typed is stored, so
					// the user's own notation is kept.
					localDsf.parse(val);
					thickness = val;
				} else {
					// Non-string values are turned into text, e.g. a Double 0.25 becomes "0.25". A
					// value that is not a number makes format throw IllegalArgumentException,
					// which is caught below.
					thickness = localDsf.format(value);
				}
				layer.get(row).setThickness(thickness);
			}
			fireTableCellUpdated(row, col);
		} catch (IllegalArgumentException | ParseException ignored) {
		}
	}

	/**
	 * Opens the material dialog through isNewLayerData. A row is inserted at index only when a
	 * material was chosen, so index must lie between 0 and the current size.
	 */
	public void addRow(final int index) {
		final Layer newLayer = new Layer();
		if (isNewLayerData(newLayer)) {
			layer.add(index, newLayer);
			anzItems++;
			fireTableRowsInserted(index, index);
		}
	}

	public void appendRow() {
		final ILayer newLayer = new Layer();
		if (isNewLayerData(newLayer)) {
			layer.add(newLayer);
			anzItems++;
			// After the counter goes up, the new last row is anzItems - 1; e.g. with 3 rows the
			// appended row is index 3.
			fireTableRowsInserted(anzItems - 1, anzItems - 1);
		}
	}

	/**
	 * Copies the chosen material's id, name, thickness and colour into newLayer and returns true.
	 * It returns false, leaving newLayer untouched, when the dialog gave no material.
	 */
	private boolean isNewLayerData(final ILayer newLayer) {
		final MaterialDatasource matDs = getLayerData();
		final IMaterial data = matDs.material;
		if (data != null) {
			newLayer.setMatDbId(new DbId(matDs.datasource, data.getId()));
			newLayer.setMatName(data.getName());
			// A material whose SI thickness equals -1.0 under DBGuiUtil.isEquals gets the text
			// "0.0" instead of its own thickness string.
			if (DBGuiUtil.isEquals(data.getThicknessValue().getUnitValue().getValue(SystemUnits.SI)
					.doubleValue(), -1.0)) {
				newLayer.setThickness("0.0");
			} else {
				newLayer.setThickness(data.getThickness());
			}
			newLayer.setColor(data.getColor());
			return true;
		}
		return false;
	}

	/**
	 * Wraps the layer objects at the given indices, in the order the indices are given. An index
	 * out of range throws from layer.get.
	 */
	public Transferable createTransferable(final int @NotNull [] indices) {
		final List<ILayer> layers = Arrays.stream(indices)
				.mapToObj(layer::get)
				.collect(Collectors.toList());
		return new TransferableLayers(layers);
	}

	/**
	 * Inserts duplicated layers one after another from position into, keeping their order; e.g.
	 * into = 2 with 3 layers fills rows 2, 3 and 4 and fires inserted(2, 4).
	 */
	public void copy(final Transferable transferable, final int into) {
		final List<ILayer> layers = importLayers(transferable, LayersTransferData::duplicate);
		int addLayerIndex = into;
		for (final ILayer layer : layers) {
			this.layer.add(addLayerIndex++, layer);
		}
		anzItems += layers.size();
		fireTableRowsInserted(into, into + layers.size() - 1);
	}

	/**
	 * removes the layers described in the transferable from this model, if they exist in it
	 *
	 * @param transferable data about layers to remove
	 */
	public void remove(final Transferable transferable) {
		// Uses the original layer objects so that indexOf can find them in this list. Each removal
		// fires its own event with the index at that moment.
		final List<ILayer> layers = importLayers(transferable, LayersTransferData::original);
		for (final ILayer l : layers) {
			final int index = layer.indexOf(l);
			if (index != -1) {
				layer.remove(index);
				anzItems--;
				fireTableRowsDeleted(index, index);
			}
		}
	}

	/**
	 * Reads the LAYERS_FLAVOR data and maps it with the given function. On an unsupported flavor
	 * or an IOException it logs the error and returns an empty list, so callers change nothing.
	 */
	private static List<ILayer> importLayers(
			@NotNull final Transferable transferable,
			@NotNull final Function<LayersTransferData, List<ILayer>> consumer
	) {
		try {
			final LayersTransferData transferData = (LayersTransferData) transferable.getTransferData(
					TransferableLayers.LAYERS_FLAVOR);
			return consumer.apply(transferData);
		} catch (UnsupportedFlavorException | IOException e) {
			logger.error(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Removes from the last entry to the first so that earlier removals do not shift rows still to
	 * be removed. This holds only if rows is sorted ascending with no repeats; e.g. {1, 3} removes
	 * row 3, then row 1.
	 */
	public void removeRows(final int[] rows) {
		for (int i = rows.length - 1; i >= 0; i--) {
			layer.remove(rows[i]);
			anzItems--;
			fireTableRowsDeleted(rows[i], rows[i]);
		}
	}

	@NotNull
	private MaterialDatasource getLayerData() {
		final MaterialDatasource matSource = new MaterialDatasource();
		IMaterial data = null;
		final DBMatFrame matFrame = new DBMatFrame(owner, dbConnection);
		matFrame.setPreferredSize(new java.awt.Dimension(Global.FRAME_WIDTH, Global.FRAME_HEIGHT));
		matFrame.pack();
		matFrame.setLocationRelativeTo(owner);
		matFrame.requestDefaultFocus();
		matFrame.setVisible(true);
		if (matFrame.getDlgOption() == DlgOption.OK) {
			final Datasource chosenDatasource = matFrame.getCurrentMaterialDatasource();
			// The choice is accepted at once when it is this model's own datasource (by reference)
			// or has an id above 0. Any other choice needs the user's confirmation.
			if (chosenDatasource == datasource || chosenDatasource.id() > 0) {
				data = matFrame.getData();
				matSource.datasource = chosenDatasource;
			} else {
				final int value = JOptionPane.showConfirmDialog(owner,
						Translator.translate("notAllowed.layerMaterial.differentDatasource"),
								Translator.translate("warning"), JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
				if (value == JOptionPane.YES_OPTION) {
					data = matFrame.getData();
					final Datasource src = matFrame.getCurrentMaterialDatasource();
					// The target is the other user-defined datasource: USER_DEFINED goes to
					// GLOBAL_USER_DEFINED, and any other source goes to USER_DEFINED.
					final Datasource destination = src == Datasource.USER_DEFINED
												   ?Datasource.GLOBAL_USER_DEFINED
												   :Datasource.USER_DEFINED;
					matSource.datasource = destination;
					final Catalogue node = dbConnection.getUserDBNode(DBObject.MATERIAL,
							destination);
					// The pasted copy replaces the picked material, so the new layer refers to the
					// copy's id in the target datasource.
					data = dbConnection.pasteMaterial(node, data, false).getData();
				}
			}
		}
		matSource.material = data;
		return matSource;
	}

	/**
	 * internal helper class to return both IMaterial interface and Datasource in one object
	 */
	private static class MaterialDatasource {

		/**
		 * Null when no material was chosen, which makes isNewLayerData return false.
		 */
		@Nullable
		private IMaterial material;
		/**
		 * Set only together with material, so it is null exactly when material is null.
		 */
		@Nullable
		private Datasource datasource;

	}

}
