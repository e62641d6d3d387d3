package de.syvalio.db.gui;

import de.syvalio.db.IMaterial;
import de.syvalio.db.TestDatabase;
import de.syvalio.db.actions.MaterialAction;
import de.syvalio.db.data.MaterialData;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.DbId;
import de.syvalio.db.model.Catalogue;
import de.syvalio.gui.translation.Translator;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of the catalogue tree of the material window (T1-T7), run through the tree model, DBConnection and
 * MaterialAction as DBTree calls them, on the sample system database and an empty user database.
 * T8 (external products) is not reachable: no EXT_SOURCES node is ever built.
 */
class CatalogueJobsTest {

    private final DBConnection dbConnection;
    private final MaterialAction action;
    private final Catalogue userRoot;
    private final CatalogueFilteredTreeModel tree;

    CatalogueJobsTest() {
        TestDatabase.userFolder();
        Translator.initTranslator("de.syvalio.db.resources.MaterialDB", Locale.GERMAN);
        dbConnection = DBConnection.getInstance();
        action = new MaterialAction(dbConnection);
        userRoot = dbConnection.getUserDBNode(DBObject.MATERIAL);
        tree = new CatalogueFilteredTreeModel(dbConnection.getRootCatalogue(DBObject.MATERIAL),
                dbConnection.getRecycleDBNode(DBObject.MATERIAL), DBObject.MATERIAL, dbConnection);
    }

    private Catalogue create(final Catalogue parent, final String name) {
        final Catalogue catalogue = dbConnection.createCatalogue(DBObject.MATERIAL, parent);
        catalogue.setName(name);
        dbConnection.saveCatalogue(DBObject.MATERIAL, Datasource.USER_DEFINED, catalogue);
        return catalogue;
    }

    private DbId newMaterialIn(final Catalogue catalogue) {
        // Copies system material 1 into the catalogue through doNew and returns the user-defined
        // id it was stored under.
        final IMaterial copy = new MaterialData(dbConnection.getIdToMaterial().get(new DbId(Datasource.IBP, 1)).getData());
        return new DbId(Datasource.USER_DEFINED, action.doNew(copy, catalogue).getData().getId());
    }

    /** The row of the catalogue in user.db as "parent name removed", or "" if it is gone. */
    private static String row(final Catalogue catalogue) throws Exception {
        // Reads user.db directly through JDBC instead of through DBConnection, so the asserts see
        // what was really written to disk.
        final Path db = TestDatabase.userFolder().resolve("Database").resolve("user.db");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
             ResultSet rs = c.createStatement().executeQuery("SELECT parent_id, name, removed FROM mat_catalog WHERE id = " + catalogue.getId())) {
            // A removed value of 1 means the row is in the recycle bin. A missing row, shown as
            // "", means it was erased.
            return rs.next() ? rs.getInt(1) + " " + rs.getString(2) + " " + rs.getInt(3) : "";
        }
    }

    /** T1: new catalogues get the next free number and show under their parent. */
    @Test
    void createCatalogueNumbersTheNewNames() throws Exception {
        // createCatalogue alone, without saveCatalogue, already writes the row with the next free
        // number.
        final Catalogue first = dbConnection.createCatalogue(DBObject.MATERIAL, userRoot);
        final Catalogue second = dbConnection.createCatalogue(DBObject.MATERIAL, userRoot);
        // Catalogues directly under the user root are stored with parent_id -1.
        assertEquals("-1 New catalog 1 0", row(first));
        assertEquals("-1 New catalog 2 0", row(second));
        // A non-negative index means the tree model shows the catalogue under its parent. -1 means
        // it is hidden.
        assertTrue(tree.getIndexOfChild(userRoot, second) >= 0);
    }

    /** T2: the edited name is saved. */
    @Test
    void renameIsSaved() throws Exception {
        final Catalogue catalogue = create(userRoot, "Ziegel");
        catalogue.setName("Eigene Ziegel");
        dbConnection.saveCatalogue(DBObject.MATERIAL, Datasource.USER_DEFINED, catalogue);
        assertEquals("-1 Eigene Ziegel 0", row(catalogue));
    }

    /** T3: the catalogue and its materials go to the recycle bin and leave the user tree. */
    @Test
    void deleteMovesCatalogueAndContentsToTheBin() throws Exception {
        final Catalogue catalogue = create(userRoot, "Alt");
        final DbId material = newMaterialIn(catalogue);
        action.doDeleteCatalogue(catalogue);
        assertEquals("-1 Alt 1", row(catalogue));
        assertTrue(dbConnection.getIdToMaterial().get(material).isDeleted());
        assertEquals(-1, tree.getIndexOfChild(userRoot, catalogue));
    }

    /** T4: a catalogue whose parent is deleted too is restored to the user root; erasing removes it with its materials. */
    @Test
    void restoreWithoutParentGoesToTheRootAndEraseRemoves() throws Exception {
        final Catalogue parent = create(userRoot, "Eltern");
        final Catalogue child = create(parent, "Kind");
        final DbId material = newMaterialIn(child);
        // The child goes to the bin before its parent, so its stored parent is still the deleted
        // catalogue. That is why the restore below has to fall back to the user root.
        action.doDeleteCatalogue(child);
        action.doDeleteCatalogue(parent);
        assertEquals(parent.getId(), dbConnection.getParentCatId(DBObject.MATERIAL, child));

        action.doRestoreCatalogue(child, userRoot, false);
        assertEquals("-1 Kind 0", row(child));
        assertFalse(dbConnection.getIdToMaterial().get(material).isDeleted());

        action.doEraseCatalogue(parent);
        assertEquals("", row(parent));
    }

    /** T5: emptying the bin erases the deleted materials and catalogues. */
    @Test
    void emptyRecycleBinErasesEverythingInIt() throws Exception {
        final Catalogue catalogue = create(userRoot, "Papierkorb");
        final DbId material = newMaterialIn(catalogue);
        action.doDeleteCatalogue(catalogue);
        // Emptying the bin erases each material first and then the catalogue that held it.
        dbConnection.delete(DBObject.MATERIAL, material);
        dbConnection.deleteCatalogue(DBObject.MATERIAL, catalogue);
        assertFalse(dbConnection.getIdToMaterial().containsKey(material));
        assertEquals("", row(catalogue));
    }

    /** T6: re-sorting orders the catalogues by name, ignoring case. */
    @Test
    void resortOrdersByName() {
        final Catalogue parent = create(userRoot, "Sortieren");
        create(parent, "zement");
        create(parent, "Beton");
        create(parent, "asphalt");
        // The order is case-insensitive. A plain String order would put "Beton" before "asphalt".
        parent.sort();
        assertEquals(List.of("asphalt", "Beton", "zement"), parent.getChildren().stream().map(Catalogue::getName).toList());
    }

    /** T7: a catalogue dragged onto another one moves there; cut and paste hands back the pasted copy. */
    @Test
    void dragMovesTheCatalogue() throws Exception {
        final Catalogue source = create(userRoot, "Quelle");
        final Catalogue target = create(userRoot, "Ziel");
        dbConnection.moveCatalogue(DBObject.MATERIAL, source, target);
        assertEquals(target.getId() + " Quelle 0", row(source));

        final Catalogue cut = create(userRoot, "Ausgeschnitten");
        // Cut and paste replaces the catalogue: the old row is erased, so only the returned
        // instance is valid afterwards.
        final Catalogue pasted = dbConnection.cutAndPasteCatalogue(DBObject.MATERIAL, cut, target);
        assertEquals("", row(cut));
        assertEquals(target.getId() + " Ausgeschnitten 0", row(pasted));
    }
}
