/*
 * Runs the construction database jobs against a real DBConnection. The constructor prepares an
 * empty global user database file in the temporary user folder and enables it through system
 * properties. Each test then reads the sample wall, or creates, changes, copies, deletes or
 * restores constructions through ConstructionAction and the table models, and reads the result
 * back from the database. User-defined entries get negative ids and are keyed in
 * getIdToConstruction by a DbId. Tests that change the unit system through Translator reset it to
 * SI in a finally block.
 */
package de.syvalio.db.actions;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.IConstruction;
import de.syvalio.db.ILayer;
import de.syvalio.db.TestDatabase;
import de.syvalio.db.data.ConstructionData;
import de.syvalio.db.data.Layer;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.DbId;
import de.syvalio.db.gui.AssemblyPanel;
import de.syvalio.db.model.AssemblyTableModel;
import de.syvalio.db.model.Catalogue;
import de.syvalio.db.model.ConsTableModel;
import de.syvalio.db.model.EditableAssemblyTableModel;
import de.syvalio.db.model.ModelData;
import de.syvalio.gui.translation.Translator;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of the construction database window (K1-K12), run through the actions and models that DBConsFrame, its
 * AssemblyPanel and the ConstructionDialog join, on the sample system database, an empty user database and an empty
 * global user database.
 */
class ConstructionJobsTest {

    /**
     * The sample wall of the system database, filed in catalogue 30, with the layers lime plaster,
     * mineral wool and solid brick in that order.
     */
    private static final DbId SYSTEM_WALL = new DbId(Datasource.IBP, 1);

    private final DBConnection dbConnection;
    private final ConstructionAction action;
    private final Catalogue userRoot;

    /**
     * The JDBC connection creates global.db if it is missing, and user_version 1 gives it a schema
     * version. Both properties are set before DBConnection.getInstance, so they are in place when
     * the connection is obtained.
     */
    ConstructionJobsTest() throws Exception {
        final Path global = TestDatabase.userFolder().resolve("global.db");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + global); Statement st = c.createStatement()) {
            st.execute("PRAGMA user_version = 1");
        }
        System.setProperty("de.syvalio.database.user.enabled", "true");
        System.setProperty("de.syvalio.database.user.path", global.toString());
        dbConnection = DBConnection.getInstance();
        action = new ConstructionAction(dbConnection);
        userRoot = dbConnection.getUserDBNode(DBObject.CONSTRUCTION);
    }

    /**
     * Looked up on each call rather than kept in a field, so a test sees the entry as the map
     * holds it at that moment.
     */
    private ModelData<IConstruction> systemWall() {
        return dbConnection.getIdToConstruction().get(SYSTEM_WALL);
    }

    /**
     * Material names of the layers in order, used to compare the layer sequences of two
     * constructions.
     */
    private static List<String> names(final IConstruction construction) {
        return construction.getLayer().stream().map(ILayer::getMatName).collect(Collectors.toList());
    }

    /** K1: the table row of the sample construction, and its read-only layer table and drawing. */
    @Test
    void browseShowsTheLayersOfTheSelectedConstruction() {
        // Column 1 of the construction table holds the name.
        final ConsTableModel table = new ConsTableModel(dbConnection);
        final int row = table.indexOf(systemWall());
        assertEquals("Vollziegelwand mit Außendämmung", table.getValueAt(row, 1));
        assertEquals(30, systemWall().getCatalogues().get(0).getId());

        // In the layer table, column 1 is the material name and column 2 the thickness in metres;
        // the brick layer is 0.24 thick.
        final AssemblyTableModel layers = new AssemblyTableModel(systemWall().getData().getLayer());
        assertEquals(3, layers.getRowCount());
        assertEquals("Kalkputz (generiert)", layers.getValueAt(0, 1));
        assertEquals(0.24, (Double) layers.getValueAt(2, 2), 1e-9);
        // A 1 mm foil is drawn 0.008 thick rather than at its own 0.001.
        final Layer foil = new Layer();
        foil.setThickness("0.001");
        assertEquals(0.008, AssemblyPanel.getDrawableLayerThickness(foil), 1e-9);
    }

    /** K1 in IP: the layer widths, stored in metres, are read into inches. */
    @Test
    void layerThicknessesAreReadInTheChosenUnitSystem() {
        // Translator.unit sets the unit system for everything read afterwards, so it is reset in
        // finally even when the assertion fails.
        Translator.unit(SystemUnits.IP);
        try {
            final ILayer plaster = dbConnection.getConstruction(Datasource.IBP, 1).getLayer().get(0);
            // The thickness keeps the system it was read in, and getValue converts on request, so
            // asking for SI gives back 0.015 m.
            assertEquals(0.015, plaster.getThickness().getValue(SystemUnits.SI), 1e-9);
        } finally {
            Translator.unit(SystemUnits.SI);
        }
    }

    /** K3: an empty construction is saved in the user root; the validator lets 0 layers pass. */
    @Test
    void createEmptyConstruction() {
        // Two constructions with the same name and no layers are equal and hash alike, so equality
        // goes by content, not identity.
        final IConstruction empty = new ConstructionData();
        empty.setName("Leere Wand");
        assertTrue(empty.isValidated());
        final IConstruction same = new ConstructionData();
        same.setName("Leere Wand");
        assertEquals(same, empty);
        assertEquals(same.hashCode(), empty.hashCode());

        final ModelData<IConstruction> created = action.doNew(empty, userRoot);
        final int id = created.getData().getId();
        // User-defined entries get negative ids.
        assertTrue(id < 0);
        assertEquals(created, dbConnection.getIdToConstruction().get(new DbId(Datasource.USER_DEFINED, id)));
        final IConstruction read = dbConnection.getConstruction(Datasource.USER_DEFINED, id);
        assertEquals("Leere Wand", read.getName());
        assertTrue(read.getLayer().isEmpty());
    }

    /** K4 and K5: a new user construction from the system one, then changed (name, thickness, one layer less). */
    @Test
    void newConstructionFromTheSelectedOneAndChangeIt() {
        // For a system construction, the catalogue for a new or changed object is the user root.
        final Catalogue catalogue = dbConnection.findCatalogueForNewOrChangedDBObject(DBObject.CONSTRUCTION, systemWall());
        assertEquals(userRoot, catalogue);
        // The copy constructor leaves the system entry untouched; the last assertion checks that
        // its name is unchanged.
        final ModelData<IConstruction> created = action.doNew(new ConstructionData(systemWall().getData()), catalogue);
        final int id = created.getData().getId();
        assertEquals(names(systemWall().getData()), names(dbConnection.getConstruction(Datasource.USER_DEFINED, id)));

        // Removing layer 0 drops the plaster, so the mineral wool becomes the first layer, and its
        // thickness becomes 12.5 mm.
        final IConstruction changed = new ConstructionData(created.getData());
        changed.setName("Wand B");
        changed.getLayer().remove(0);
        changed.getLayer().get(0).setThickness("0.0125");
        action.doChange(Datasource.USER_DEFINED, catalogue, changed);

        final IConstruction read = dbConnection.getConstruction(Datasource.USER_DEFINED, id);
        assertEquals("Wand B", read.getName());
        assertEquals(List.of("Mineralwolle", "Vollziegel"), names(read));
        // Read in the current unit system, which is SI here because the tests that change it reset
        // it.
        assertEquals(0.0125, read.getLayer().get(0).getThickness().getValue(Translator.unit()).doubleValue(), 1e-12);
        assertEquals("Vollziegelwand mit Außendämmung", systemWall().getData().getName());
    }

    /** K6 and K7: the editable layer table removes layers, takes thicknesses and moves rows by drag and drop. */
    @Test
    void editLayersInTheAssemblyTable() {
        // The model edits this list directly, which is why the final assertion can read layers
        // instead of the model.
        final List<ILayer> layers = new ArrayList<>(new ConstructionData(systemWall().getData()).getLayer());
        final EditableAssemblyTableModel model = new EditableAssemblyTableModel(null, Datasource.USER_DEFINED, layers, dbConnection);

        // The number is taken; the text "abc" is then refused, and row 1 keeps 0.3.
        model.setValueAt("0.3", 1, 2);
        model.setValueAt("abc", 1, 2);
        assertEquals(0.3, (Double) model.getValueAt(1, 2), 1e-9);

        // drag row 1 (plaster) behind the last row: copy it there, then remove the original
        final var transferable = model.createTransferable(new int[] {0});
        // Index 3 lies behind the last of the three rows. After the original is removed, the count
        // is back to 3 and the plaster is last.
        model.copy(transferable, 3);
        model.remove(transferable);
        assertEquals(List.of("Mineralwolle", "Vollziegel", "Kalkputz (generiert)"),
                IntStream.range(0, model.getRowCount()).mapToObj(r -> model.getValueAt(r, 1)).collect(Collectors.toList()));

        // Counts deleted rows over all DELETE events, so the result is 2 whether the model fires
        // one event or two; the array lets the listener change the count.
        final int[] deletedRows = {0};
        model.addTableModelListener(e -> deletedRows[0] += e.getType() == TableModelEvent.DELETE ? e.getLastRow() - e.getFirstRow() + 1 : 0);
        // After the move, rows 0 and 2 are the mineral wool and the plaster, which leaves only the
        // brick.
        model.removeRows(new int[] {0, 2});
        assertEquals(1, model.getRowCount());
        assertEquals(2, deletedRows[0]);
        assertEquals(List.of("Vollziegel"), layers.stream().map(ILayer::getMatName).collect(Collectors.toList()));
    }

    /** K7 Chk: a layer of thickness 0 (its material has none) makes the construction invalid, so ok is disabled. */
    @Test
    void zeroThicknessLayerMakesTheConstructionInvalid() {
        // The copy of the sample wall is valid. After the zero-thickness layer is added, the check
        // runs on a new copy made from the changed construction.
        final IConstruction construction = new ConstructionData(systemWall().getData());
        assertTrue(construction.isValidated());
        final Layer layer = new Layer();
        layer.setThickness("0.0");
        construction.getLayer().add(layer);
        assertFalse(new ConstructionData(construction).isValidated());
    }

    /** K9: copy into the same database appends the clone suffix; a copy into the global database takes its user materials along. */
    @Test
    void copyAndPasteConstructions() {
        // A copy into the same database gets its name plus " - " and the translated clone suffix.
        final var copy = action.doCopy(userRoot, systemWall().getData(), true, false);
        assertEquals(systemWall().getData().getName() + " - " + Translator.translate("name.append.clone"), copy.getData().getName());

        final Catalogue materialRoot = dbConnection.getUserDBNode(DBObject.MATERIAL);
        // A system material is pasted into the user materials and set as the material of layer 1,
        // so the copy now depends on a user-defined material.
        final var userMaterial = dbConnection.pasteMaterial(materialRoot, dbConnection.getMaterial(Datasource.IBP, 2), true).getData();
        final IConstruction withUserMaterial = new ConstructionData(copy.getData());
        withUserMaterial.getLayer().get(1).setMatDbId(new DbId(Datasource.USER_DEFINED, userMaterial.getId()));

        final Catalogue globalRoot = dbConnection.getUserDBNode(DBObject.CONSTRUCTION, Datasource.GLOBAL_USER_DEFINED);
        // The user materials go into the global database first, so that the pasted layer can point
        // at a material there. That material has the layer's name, which starts with "Mineralwolle
        // - ".
        action.copyUserDefMaterials(globalRoot, withUserMaterial);
        final var pasted = action.doCopy(globalRoot, withUserMaterial, true, true);

        final IConstruction read = dbConnection.getConstruction(Datasource.GLOBAL_USER_DEFINED, pasted.getData().getId());
        assertEquals(withUserMaterial.getName(), read.getName());
        final DbId layerMaterial = read.getLayer().get(1).getMatDbId();
        assertEquals(withUserMaterial.getLayer().get(1).getMatName(),
                dbConnection.getMaterial(Datasource.GLOBAL_USER_DEFINED, layerMaterial.id()).getName());
        assertTrue(withUserMaterial.getLayer().get(1).getMatName().startsWith("Mineralwolle - "));
    }

    /** K11: delete to the bin, restore to the user root when the catalogue was deleted too, then erase. */
    @Test
    void deleteRestoreAndEraseConstruction() {
        // The construction is made in a new sub-catalogue of the user root, so deleting that
        // catalogue leaves it without one.
        final Catalogue catalogue = dbConnection.createCatalogue(DBObject.CONSTRUCTION, userRoot);
        final int id = action.doNew(new ConstructionData(systemWall().getData()), catalogue).getData().getId();
        final DbId dbId = new DbId(Datasource.USER_DEFINED, id);

        // Deletion keeps the entry in the map and marks it deleted.
        action.doDelete(Datasource.USER_DEFINED, dbConnection.getIdToConstruction().get(dbId).getData());
        assertTrue(dbConnection.getIdToConstruction().get(dbId).isDeleted());
        action.doDeleteCatalogue(catalogue);

        final ModelData<IConstruction> deleted = dbConnection.getIdToConstruction().get(dbId);
        // Because its catalogue was deleted too, the restore puts the construction into the user
        // root.
        action.doRestore(deleted.getData(), deleted, deleted.getCatalogues().get(0).isDeleted());
        final ModelData<IConstruction> restored = dbConnection.getIdToConstruction().get(dbId);
        assertFalse(restored.isDeleted());
        assertEquals(List.of(userRoot), restored.getCatalogues());

        // Erasing removes the entry from the map; reading the id from the database afterwards
        // gives a construction with no layers.
        action.doErase(dbId);
        assertNull(dbConnection.getIdToConstruction().get(dbId));
        assertTrue(dbConnection.getConstruction(Datasource.USER_DEFINED, id).getLayer().isEmpty());
    }
}
