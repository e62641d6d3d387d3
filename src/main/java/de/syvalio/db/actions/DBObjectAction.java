/*
 * Lists the operations shared by ConstructionAction and MaterialAction. Per-object delete,
 * restore, erase, create, change, move and copy sit alongside bulk delete and restore over a
 * single catalogue and whole-catalogue delete and restore. Create, change, move and copy return
 * the resulting model data.
 */
package de.syvalio.db.actions;

import de.syvalio.db.IData;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.DbId;
import de.syvalio.db.model.Catalogue;
import de.syvalio.db.model.ModelData;

public interface DBObjectAction<E extends IData> {

    void doDelete(Datasource datasource, E data);

    void doRestore(E data, ModelData<E> modelData, boolean toUserDefinedNode);

    void doErase(DbId dbId);

    ModelData<E> doNew(E data, Catalogue catalogue);

    ModelData<E> doChange(Datasource datasource, Catalogue catalogue, E data);

    ModelData<E> doMove(Datasource src, Catalogue dstCatalogue, E data, boolean isDifferentDatasource);

    ModelData<E> doCopy(Catalogue dstCatalogue, E data, boolean isDifferentDatasource,
    					boolean isUserDefinedSrcDatasource);

    /**
     * In both implementations this acts only on objects listed directly in the catalogue, and
     * callers walk subtrees themselves.
     */
    void deleteDBObjects(Catalogue catalogue);

    void restoreDBObjects(Catalogue catalogue);

    void doDeleteCatalogue(Catalogue catalogue);

    void doRestoreCatalogue(Catalogue catalogue, Catalogue parent, boolean exists);
}
