/*
 * Handles materials in the same way as the construction operations, routing each call to
 * DBConnection with DBObject.MATERIAL and scanning the cached id-to-material map for bulk
 * catalogue work. It also reads the connection's constructions: doChange pushes a changed
 * material's name and colour into every layer referencing it. testUsage sorts the names of
 * constructions using a material into deleted and existing lists. New and copied materials are
 * unlocked before pasting, and doEraseCatalogue hands subtree removal to the connection in one
 * call.
 */
package de.syvalio.db.actions;

import de.syvalio.db.IConstruction;
import de.syvalio.db.ILayer;
import de.syvalio.db.IMaterial;
import de.syvalio.db.data.MaterialData;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.DbId;
import de.syvalio.db.model.Catalogue;
import de.syvalio.db.model.MaterialModelData;
import de.syvalio.db.model.ModelData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MaterialAction implements DBObjectAction<IMaterial> {

    private DBConnection dbConnection;
    /**
     * The map reference is fetched once in the constructor and is read only by the bulk delete and
     * restore methods.
     */
    private Map<DbId, ModelData<IMaterial>> idToMaterial;

    public MaterialAction(DBConnection dbConnection) {
        this.dbConnection = dbConnection;
        this.idToMaterial = dbConnection.getIdToMaterial();
    }

    @Override
    public void doDelete(Datasource datasource, IMaterial data) {
        delete(new DbId(datasource, data.getId()));
    }

    private void delete(DbId dbId) {
        dbConnection.setDeleted(DBObject.MATERIAL, dbId, true);
    }

    private void restore(DbId dbId, boolean toUserDefinedNode) {
        dbConnection.setDeleted(DBObject.MATERIAL, dbId, false, toUserDefinedNode);
    }

    @Override
    public void doRestore(IMaterial data, ModelData<IMaterial> modelData, boolean toUserDefinedNode) {
        // The model data must list at least one catalogue, and only the first one decides the
        // datasource and the catalogue to leave.
        Catalogue catalogue = modelData.getCatalogues().get(0);
        Datasource datasource = catalogue.getDatasource();
        if (toUserDefinedNode) {
            Catalogue newCatalogue = dbConnection.getUserDBNode(DBObject.MATERIAL, datasource);
            dbConnection.setObjectToCatalogue(DBObject.MATERIAL, newCatalogue, data);
            dbConnection.deleteObjectFromCatalogue(DBObject.MATERIAL, catalogue, data.getId());
        }
        restore(new DbId(datasource, data.getId()), toUserDefinedNode);
    }

    @Override
    public void doErase(DbId dbId) {
        dbConnection.deleteMaterial(dbId);
    }

    @Override
    public MaterialModelData doNew(IMaterial data, Catalogue catalogue) {
    	// The caller's object is unlocked in place before pasting, so the caller sees the change.
    	data.setIsLocked(false);
        return dbConnection.pasteMaterial(catalogue, data, true);
    }

    @Override
    public MaterialModelData doChange(Datasource datasource, Catalogue catalogue, IMaterial material) {
        // Update material
        final MaterialModelData changedModelData = dbConnection.setMaterial(datasource, catalogue, new MaterialData(material));

        // update every construction with the new material
        IMaterial changedMaterial = changedModelData.getData();
        // The values are copied into a new list so the loop iterates a snapshot rather than the
        // live map view.
        List<ModelData<IConstruction>> constructions = new ArrayList<>(dbConnection.getIdToConstruction().values());
        for (ModelData<IConstruction> constructionModelData : constructions) {
            for (ILayer layer : constructionModelData.getData().getLayer()) {
                // The key combines the datasource argument with the id of the returned material,
                // which may differ from the input's id. It is rebuilt with the same value for
                // every layer.
                DbId dbId = new DbId(datasource, changedMaterial.getId());
                // Objects.equals gives false rather than throwing when a layer has no material id.
                if (Objects.equals(layer.getMatDbId(), dbId)) {
                    layer.setMatName(changedMaterial.getName());
                    layer.setColor(changedMaterial.getColor());
                }
            }
        }
        return changedModelData;
    }

    @Override
    public MaterialModelData doMove(Datasource src, Catalogue dstCatalogue, IMaterial material, boolean isDifferentDatasource) {
        MaterialModelData modelData;
        // A cross-datasource move erases the source entry and pastes a new one. A same-datasource
        // move only reassigns the catalogue.
        if (isDifferentDatasource) {
            DbId dbId = new DbId(src, material.getId());
            dbConnection.deleteMaterial(dbId);
            modelData = dbConnection.pasteMaterial(dstCatalogue, material, true);
        } else {
            dbConnection.setObjectToCatalogue(DBObject.MATERIAL, dstCatalogue, material);
            modelData = new MaterialModelData(material, dstCatalogue.getDatasource(), dstCatalogue);
        }
        return modelData;
    }

    @Override
    public MaterialModelData doCopy(Catalogue dstCatalogue, IMaterial material, boolean isDifferentDatasource, boolean isUserDefinedSrcDatasource) {
    	// The material is unlocked whatever the flags are, and the paste flag is true only when
    	// both flags are set.
    	material.setIsLocked(false);
        return dbConnection.pasteMaterial(dstCatalogue, material,
                isDifferentDatasource && isUserDefinedSrcDatasource);
    }

    @Override
    public void deleteDBObjects(Catalogue catalogue) {
        idToMaterial.forEach((dbId, modelData) -> {
            if (modelData.getCatalogues().contains(catalogue)) {
                delete(dbId);
            }
        });
    }

    @Override
    public void restoreDBObjects(Catalogue catalogue) {
        idToMaterial.forEach((dbId, modelData) -> {
            if (modelData.getCatalogues().contains(catalogue)) {
                restore(dbId, false);
            }
        });
    }

    @Override
    public void doDeleteCatalogue(Catalogue catalogue) {
        catalogue.setDeleted(true);
        dbConnection.removeCatalogue(DBObject.MATERIAL, catalogue.getDatasource(), catalogue);
        // Each descendant's materials are flagged after the catalogue itself is removed through
        // the connection.
        for (Catalogue cat : DBObjectHelper.getCatAndChildren(catalogue)) {
            deleteDBObjects(cat);
        }
    }

    @Override
    public void doRestoreCatalogue(Catalogue catalogue, Catalogue parent, boolean exists) {
        catalogue.setDeleted(false);
        catalogue.setParent(parent);
        dbConnection.restoreCatalogue(DBObject.MATERIAL, catalogue.getDatasource(), catalogue);
        for (Catalogue cat : DBObjectHelper.getCatAndChildren(catalogue)) {
            // Only the root, matched by id with ==, is moved under parent, and only when exists is
            // false.
            if (cat.getId() == catalogue.getId() && !exists) {
                dbConnection.moveCatalogue(DBObject.MATERIAL, cat, parent);
            }
            restoreDBObjects(cat);
        }
    }

    /**
     * Unlike doDeleteCatalogue, this sets no flags and scans no map, leaving the whole subtree to
     * one connection call.
     */
    public void doEraseCatalogue(Catalogue catalogue) {
        dbConnection.deleteCatalogueAndChildren(DBObject.MATERIAL, catalogue);
    }

    /**
     * Results are appended to the caller's lists, which are never cleared, and construction names
     * rather than ids are added.
     */
    public void testUsage(DbId dbId, List<String> existingCons, List<String> deletedCons) {
        List<ModelData<IConstruction>> constructions = new ArrayList<>(dbConnection.getIdToConstruction().values());
        for (ModelData<IConstruction> constructionModelData : constructions) {
            for (ILayer layer : constructionModelData.getData().getLayer()) {
                if (Objects.equals(layer.getMatDbId(), dbId)) {
                    IConstruction construction = constructionModelData.getData();
                    // The construction's model data decides which list receives the name.
                    if (constructionModelData.isDeleted()) {
                        deletedCons.add(construction.getName());
                    } else {
                        existingCons.add(construction.getName());
                    }
                    // The loop stops at the first matching layer, so a construction using the
                    // material in several layers is listed once.
                    break;
                }
            }
        }
    }
}
