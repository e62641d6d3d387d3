/*
 * Carries out each operation on a construction by passing it to the shared DBConnection with
 * DBObject.CONSTRUCTION as the kind; these operations are delete and restore flags, erase, create,
 * change, move, copy, and catalogue delete and restore. The bulk methods scan the
 * id-to-construction map taken from the connection in the constructor and act on each entry whose
 * catalogue list contains a given catalogue. Catalogue delete and restore update the catalogue
 * itself first. They then walk it and all its descendants through
 * DBObjectHelper.getCatAndChildren, applying the bulk method to each. copyUserDefMaterials
 * rewrites a construction's layers so that materials with negative ids point to copies pasted into
 * the destination datasource.
 */
package de.syvalio.db.actions;

import de.syvalio.db.IConstruction;
import de.syvalio.db.ILayer;
import de.syvalio.db.IMaterial;
import de.syvalio.db.data.ConstructionData;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.DbId;
import de.syvalio.db.model.Catalogue;
import de.syvalio.db.model.ConstructionModelData;
import de.syvalio.db.model.MaterialModelData;
import de.syvalio.db.model.ModelData;

import java.util.Map;

public class ConstructionAction implements DBObjectAction<IConstruction> {
    private DBConnection dbConnection;
    /**
     * The map reference is fetched once in the constructor and never re-fetched. Only
     * deleteDBObjects and restoreDBObjects read it.
     */
    private Map<DbId, ModelData<IConstruction>> idToConstruction;

    public ConstructionAction(DBConnection dbConnection) {
        this.dbConnection = dbConnection;
        this.idToConstruction = dbConnection.getIdToConstruction();
    }

    @Override
    public void doDelete(Datasource datasource, IConstruction data) {
        // A DbId pairs the datasource with the construction's id, which is the same key form the
        // id map uses.
        delete(new DbId(datasource, data.getId()));
    }

    private void delete(DbId dbId) {
        dbConnection.setDeleted(DBObject.CONSTRUCTION, dbId, true);
    }

    private void restore(DbId dbId, boolean toUserDefinedNode) {
        // Only restore uses the four-argument setDeleted to pass the toUserDefinedNode flag, while
        // delete uses the three-argument form with true.
        dbConnection.setDeleted(DBObject.CONSTRUCTION, dbId, false, toUserDefinedNode);
    }

    @Override
    public void doRestore(IConstruction data, ModelData<IConstruction> modelData, boolean toUserDefinedNode) {
        // Only the first catalogue is used, so the model data must list at least one catalogue or
        // get(0) throws.
        Catalogue catalogue = modelData.getCatalogues().get(0);
        Datasource datasource = catalogue.getDatasource();
        // When restoring to the user node, the construction is added to that node of the same
        // datasource and then removed from its old catalogue. Its deleted flag is cleared in both
        // branches.
        if (toUserDefinedNode) {
            Catalogue newCatalogue = dbConnection.getUserDBNode(DBObject.CONSTRUCTION, datasource);
            dbConnection.setObjectToCatalogue(DBObject.CONSTRUCTION, newCatalogue, data);
            dbConnection.deleteObjectFromCatalogue(DBObject.CONSTRUCTION, catalogue, data.getId());
        }
        restore(new DbId(datasource, data.getId()), toUserDefinedNode);
    }

    @Override
    public void doErase(DbId dbId) {
        dbConnection.deleteConstruction(dbId);
    }

    @Override
    public ConstructionModelData doNew(IConstruction data, Catalogue catalogue) {
        // A new construction is always pasted with true as the third argument. doCopy passes true
        // only when both of its flags are set.
        return dbConnection.pasteConstruction(catalogue, data, true);
    }

    @Override
    public ConstructionModelData doChange(Datasource datasource, Catalogue catalogue, IConstruction construction) {
        return dbConnection.setConstruction(datasource, catalogue, new ConstructionData(construction));
    }

    @Override
    public ConstructionModelData doMove(Datasource src, Catalogue dstCatalogue, IConstruction construction, boolean isDifferentDatasource) {
        ConstructionModelData modelData;
        // Across datasources, the source entry is erased and the construction is pasted into the
        // destination, so the result is whatever pasteConstruction builds. Within one datasource,
        // only the catalogue assignment changes and the model data is built locally from the
        // destination catalogue.
        if (isDifferentDatasource) {
            DbId dbId = new DbId(src, construction.getId());
            dbConnection.deleteConstruction(dbId);
            modelData = dbConnection.pasteConstruction(dstCatalogue, construction, true);
        } else {
            dbConnection.setObjectToCatalogue(DBObject.CONSTRUCTION, dstCatalogue, construction);
            modelData = new ConstructionModelData(construction, dstCatalogue.getDatasource(), dstCatalogue);
        }
        return modelData;
    }

    @Override
    public ConstructionModelData doCopy(Catalogue dstCatalogue, IConstruction construction, boolean isDifferentDatasource, boolean isUserDefinedSrcDatasource) {
        // The flag is true only for a copy into another datasource from a user-defined source. For
        // example, isDifferentDatasource true with isUserDefinedSrcDatasource false gives false.
        return dbConnection.pasteConstruction(dstCatalogue,
                construction, isDifferentDatasource && isUserDefinedSrcDatasource);
    }

    @Override
    public void deleteDBObjects(Catalogue catalogue) {
        // Only direct membership in this one catalogue is checked, and doDeleteCatalogue supplies
        // each descendant separately.
        idToConstruction.forEach((dbId, modelData) -> {
            if (modelData.getCatalogues().contains(catalogue)) {
                delete(dbId);
            }
        });
    }

    @Override
    public void restoreDBObjects(Catalogue catalogue) {
        idToConstruction.forEach((dbId, modelData) -> {
            if (modelData.getCatalogues().contains(catalogue)) {
                // The false flag keeps each restored object in its current catalogue.
                restore(dbId, false);
            }
        });
    }

    @Override
    public void doDeleteCatalogue(Catalogue catalogue) {
        // The catalogue is flagged and removed through the connection before its subtree is
        // walked. The walk follows getChildren on the catalogue object itself.
        catalogue.setDeleted(true);
        dbConnection.removeCatalogue(DBObject.CONSTRUCTION, catalogue.getDatasource(), catalogue);
        for (Catalogue cat : DBObjectHelper.getCatAndChildren(catalogue)) {
            deleteDBObjects(cat);
        }
    }

    @Override
    public void doRestoreCatalogue(Catalogue catalogue, Catalogue parent, boolean exists) {
        catalogue.setDeleted(false);
        // The parent is set on the object before restoreCatalogue is called.
        catalogue.setParent(parent);
        dbConnection.restoreCatalogue(DBObject.CONSTRUCTION, catalogue.getDatasource(), catalogue);
        for (Catalogue cat : DBObjectHelper.getCatAndChildren(catalogue)) {
            // Only the root of the subtree, matched by comparing ids with ==, is moved under
            // parent, and only when exists is false. Every catalogue in the subtree still gets its
            // objects restored.
            if (cat.getId() == catalogue.getId() && !exists) {
                dbConnection.moveCatalogue(DBObject.CONSTRUCTION, cat, parent);
            }
            restoreDBObjects(cat);
        }
    }

    /**
     * Changes the layers of data in place, and leaves the construction's own id and catalogue
     * untouched.
     */
    public void copyUserDefMaterials(Catalogue dstCatalogue, IConstruction data) {
        Datasource dstDatasource = dstCatalogue.getDatasource();
        // Pasted materials go into the material user node of the destination datasource, not into
        // dstCatalogue.
        Catalogue userDBNode = dbConnection.getUserDBNode(DBObject.MATERIAL, dstDatasource);

        Map<DbId, ModelData<IMaterial>> idToMaterial = dbConnection.getIdToMaterial();
        for (ILayer layer : data.getLayer()) {
            DbId dbId = layer.getMatDbId();
            // negative ids mark user-defined materials that must be pasted into the destination
            if (dbId.id() < 0) {
                // The layer's DbId is used as the key unchanged, so the material must be present
                // in the map.
                ModelData<IMaterial> materialModelData = idToMaterial.get(dbId);
                // Each matching layer gets its own paste, so two layers with the same negative id
                // produce two separate copies.
                MaterialModelData modelData = dbConnection.pasteMaterial(userDBNode, materialModelData.getData(), false);
                IMaterial material = modelData.getData();
                // The layer is repointed to the pasted material's id in the destination
                // datasource, and its name and colour are taken from that copy.
                layer.setMatDbId(new DbId(dstDatasource, material.getId()));
                layer.setMatName(material.getName());
                layer.setColor(material.getColor());
            }
        }
    }
}
