/*
 * A Swing table model whose rows map to ModelData items by row or index, and which gives
 * translated names for an integer id.
 */
package de.syvalio.db.model;

import de.syvalio.db.IData;
import de.syvalio.db.data.Translatable;

import javax.swing.table.TableModel;

public interface WufiTableModel<T extends IData> extends TableModel {

	ModelData<T> get(int row);

	int indexOf(ModelData<T> data);

	Translatable getTranslatedNames(int id);

}
