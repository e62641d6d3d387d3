package de.syvalio.db.actions;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.IConstruction;
import de.syvalio.db.IMaterial;
import de.syvalio.db.TestDatabase;
import de.syvalio.db.data.ConstructionData;
import de.syvalio.db.data.Layer;
import de.syvalio.db.data.MaterialData;
import de.syvalio.db.data.WufiMaterial;
import de.syvalio.db.global.ApproxHygroFunctions;
import de.syvalio.db.global.DBConfig;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.DbId;
import de.syvalio.db.gui.Exporter;
import de.syvalio.db.gui.MatButtonPanel;
import de.syvalio.db.model.Catalogue;
import de.syvalio.db.model.MatTableModel;
import de.syvalio.db.model.ModelData;
import de.syvalio.db.util.DBGuiUtil;
import de.syvalio.gui.translation.Translator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.beans.binding.Bindings;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of the material database window (M1-M8, M15-M21), run through the actions, models and panels that
 * DBMatFrame joins, on the sample system database and an empty user database.
 */
class MaterialJobsTest {

    private final DBConnection dbConnection;
    private final MaterialAction action;
    private final Catalogue userRoot;

    MaterialJobsTest() {
        TestDatabase.userFolder();
        // German names, as "Vollziegel" below expects; set before the connection is fetched.
        Translator.initTranslator("de.syvalio.db.resources.MaterialDB", Locale.GERMAN);
        dbConnection = DBConnection.getInstance();
        action = new MaterialAction(dbConnection);
        userRoot = dbConnection.getUserDBNode(DBObject.MATERIAL);
    }

    private ModelData<IMaterial> system(final int id) {
        return dbConnection.getIdToMaterial().get(new DbId(Datasource.IBP, id));
    }

    private ModelData<IMaterial> newUserMaterial(final String name, final Catalogue catalogue) {
        // Every new user material copies system material 1, whose moisture storage has 6 points.
        final IMaterial copy = new MaterialData(system(1).getData());
        copy.setName(name);
        return action.doNew(copy, catalogue);
    }

    /** The user catalogue ids a material is linked to in user.db, as the program reads them at the next start. */
    private static List<Integer> catalogsInUserDb(final int materialId) throws Exception {
        // Reads user.db directly, so the check covers what is stored, not only the models in
        // memory.
        final Path db = TestDatabase.userFolder().resolve("Database").resolve("user.db");
        final List<Integer> ids = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
             ResultSet rs = c.createStatement().executeQuery("SELECT catalog_id FROM material_catalog WHERE material_id = " + materialId)) {
            while (rs.next()) {
                ids.add(rs.getInt(1));
            }
        }
        return ids;
    }

    /** M1, M6: the table rows, c blank for a tabulated enthalpy; ThermCalc rows are hidden by default. */
    @Test
    void browseTableShowsTheSystemMaterials() {
        final MatTableModel table = new MatTableModel(dbConnection);
        final int brick = table.indexOf(system(1));
        assertEquals("Vollziegel", table.getValueAt(brick, 1));
        // Column 3 holds the density, column 5 c: −1.0 for the tabulated enthalpy of the brick,
        // which the table shows blank.
        assertEquals(1900.0, table.getValueAt(brick, 3));
        assertEquals(-1.0, table.getValueAt(brick, 5));
        assertEquals(850.0, table.getValueAt(table.indexOf(system(3)), 5));
        assertEquals(List.of(17, 19), system(2).getCatalogues().stream().map(Catalogue::getId).toList());
        // ThermCalc material 5 is loaded although the table hides such rows by default.
        assertNotNull(dbConnection.getIdToMaterial().get(new DbId(Datasource.THERM_CALC, 5)));
        assertTrue(DBConfig.hideOnlyThermal());
    }

    /** M2: the product shows its manufacturer logo, web link and image. */
    @Test
    void infoShowsTheProductLogoLinkAndImage() {
        final IMaterial board = system(4).getData();
        assertEquals("https://www.example.com/products/calcium-silicate-board", board.getProductInfo());
        assertEquals(48, dbConnection.getManufacturerLogo(board.getManufacturerNr()).getWidth());
        assertEquals(1, dbConnection.getMaterialImages(4).size());
        assertTrue(dbConnection.getMaterialImages(1).isEmpty());
    }

    /** M3: a moisture storage function of one point is drawn as the standard curve the core interpolates. */
    @Test
    void onePointMoistureStorageIsInterpolated() {
        final IMaterial wool = system(2).getData();
        assertEquals(1, wool.getMoistureStorageFunction().size());
        final var curve = ApproxHygroFunctions.getIntFeuchteSpFkt(wool);
        // The single point is expanded into a curve of more than 10 points that ends at phi 1.
        assertTrue(curve.size() > 10);
        assertEquals(1.0, curve.get(curve.size() - 1).getX(), 1e-9);
    }

    /** M5: Ctrl+Q shows, and Ctrl+C copies, the names in all languages, English where a name is missing. */
    @Test
    void translatedNamesAreCopiedAsLines() {
        final String text = DBGuiUtil.createTranslation(new MatTableModel(dbConnection).getTranslatedNames(1));
        // FI has no name of its own and shows the English one; one tab-separated line per
        // language, 14 in all.
        assertTrue(text.startsWith("DE\tVollziegel\nEN\tSolid brick\nFI\tSolid brick\n"), text);
        assertEquals(14, text.split("\n").length);
    }

    /** M7: a new material is an unlocked copy with a negative id in the user database. */
    @Test
    void newMaterialIsSavedInTheUserDatabase() {
        final ModelData<IMaterial> created = newUserMaterial("Vollziegel - neu", userRoot);
        final IMaterial material = created.getData();
        // The copy has a negative user id, is unlocked and has an insertion date.
        assertTrue(material.getId() < 0);
        assertFalse(material.getIsLocked());
        assertNotNull(material.getInsertionDate());
        assertEquals(created, dbConnection.getIdToMaterial().get(new DbId(Datasource.USER_DEFINED, material.getId())));
        final IMaterial read = dbConnection.getMaterial(Datasource.USER_DEFINED, material.getId());
        assertEquals("Vollziegel - neu", read.getName());
        // The 6 points come from system material 1.
        assertEquals(6, read.getMoistureStorageFunction().size());
    }

    /** M7: empty functions come back empty, a moisture storage of the one point (0, 0) comes back as that point. */
    @Test
    void emptyFunctionsAndTheOnePointMoistureStorageSurviveTheUserDatabase() {
        final IMaterial wool = system(2).getData();
        assertTrue(wool.getDiffusionResistanceMoistureDependent().isEmpty());
        final int id = action.doNew(new MaterialData(wool), userRoot).getData().getId();
        final IMaterial read = dbConnection.getMaterial(Datasource.USER_DEFINED, id);
        // The one point stays one point and the empty function stays empty; neither is filled with
        // a default curve.
        assertEquals(1, read.getMoistureStorageFunction().size());
        assertTrue(read.getDiffusionResistanceMoistureDependent().isEmpty());
    }

    /** M8: a change is saved with its date, and the layers that use the material take the new name. */
    @Test
    void changedMaterialIsSavedAndRenamesItsLayers() {
        final IMaterial material = newUserMaterial("Ziegel eigen", userRoot).getData();
        final Layer layer = new Layer();
        layer.setMatDbId(new DbId(Datasource.USER_DEFINED, material.getId()));
        layer.setMatName(material.getName());
        layer.setThickness("0.2");
        final IConstruction wall = new ConstructionData();
        wall.setName("Wand eigen");
        wall.getLayer().add(layer);
        // The wall refers to the material by DbId and name; its layer in memory is checked for the
        // new name below.
        final IConstruction saved = new ConstructionAction(dbConnection)
                .doNew(wall, dbConnection.getUserDBNode(DBObject.CONSTRUCTION)).getData();

        final IMaterial changed = new MaterialData(material);
        changed.setName("Ziegel geändert");
        // The density is set as text and read back in SI as 1800.0.
        changed.densityProperty().set("1800");
        final IMaterial result = action.doChange(Datasource.USER_DEFINED, userRoot, changed).getData();

        assertTrue(result.getDateOfChange().toEpochMilli() > 0);
        final IMaterial read = dbConnection.getMaterial(Datasource.USER_DEFINED, material.getId());
        assertEquals("Ziegel geändert", read.getName());
        assertEquals(1800.0, read.getDensity().getValue(SystemUnits.SI).doubleValue(), 1e-9);
        // The layer object returned by doNew takes the new name.
        assertEquals("Ziegel geändert", saved.getLayer().get(0).getMatName());
    }

    /** M15, M16: a copy gets the clone suffix; a cut and paste moves the material, also in user.db. */
    @Test
    void copiedMaterialIsRenamedAndMovedMaterialChangesCatalogue() throws Exception {
        final ModelData<IMaterial> copied = action.doCopy(userRoot, system(1).getData(), true, false);
        assertEquals("Vollziegel - copy", copied.getData().getName());
        assertFalse(copied.getData().getIsLocked());

        final Catalogue target = dbConnection.createCatalogue(DBObject.MATERIAL, userRoot);
        final IMaterial material = copied.getData();
        final ModelData<IMaterial> moved = action.doMove(Datasource.USER_DEFINED, target, material, false);
        assertEquals(List.of(target), moved.getCatalogues());
        // user.db links the material to the target catalogue only, so the move also removed the
        // link to the user root.
        assertEquals(List.of(target.getId()), catalogsInUserDb(material.getId()));
    }

    /** M17, M18: a used material cannot be deleted; an unused one goes to the bin, comes back and is erased. */
    @Test
    void deleteRestoreAndEraseAMaterial() {
        final IMaterial material = newUserMaterial("Ziegel alt", userRoot).getData();
        final DbId dbId = new DbId(Datasource.USER_DEFINED, material.getId());
        final List<String> used = new ArrayList<>();
        final List<String> usedInBin = new ArrayList<>();
        // testUsage fills used with the constructions that use a material, usedInBin with those in
        // the bin; the sample wall uses system material 1.
        action.testUsage(new DbId(Datasource.IBP, 1), used, usedInBin);
        assertEquals(List.of("Vollziegelwand mit Außendämmung"), used);
        used.clear();
        action.testUsage(dbId, used, usedInBin);
        // The new material is used nowhere, so it may be deleted.
        assertTrue(used.isEmpty() && usedInBin.isEmpty());

        action.doDelete(Datasource.USER_DEFINED, material);
        assertTrue(dbConnection.getIdToMaterial().get(dbId).isDeleted());
        // false: its catalogue, the user root, was not deleted.
        action.doRestore(material, dbConnection.getIdToMaterial().get(dbId), false);
        assertFalse(dbConnection.getIdToMaterial().get(dbId).isDeleted());
        action.doErase(dbId);
        assertFalse(dbConnection.getIdToMaterial().containsKey(dbId));
    }

    /** M20, M19: the exported file is complete and imports as a new material that keeps its name; a bad file fails. */
    @Test
    void exportedMaterialImportsIntoAUserCatalogue() throws Exception {
        final IMaterial material = newUserMaterial("Ziegel export", userRoot).getData();
        final WufiMaterial export = new WufiMaterial();
        export.setMaterialData(material);
        final File file = TestDatabase.userFolder().resolve("Ziegel export.xml").toFile();
        Exporter.export(export, file, null);
        // Ending with the closing root tag shows the file was written in full.
        assertTrue(Files.readString(file.toPath()).trim().endsWith("</WUFIMaterial>"));

        final IMaterial imported = WufiMaterial.createInstance(file).getMaterialData();
        final Catalogue catalogue = dbConnection.createCatalogue(DBObject.MATERIAL, userRoot);
        final IMaterial created = action.doNew(imported, catalogue).getData();
        assertEquals("Ziegel export", created.getName());
        // The import gets a new negative id, not the id of the exported material.
        assertTrue(created.getId() < 0 && created.getId() != material.getId());
        assertEquals(material.getWidths().getCount(), created.getWidths().getCount());

        // Cut-off XML, which createInstance rejects with an exception.
        Files.writeString(file.toPath(), "<WUFIMaterial><Material><Name>x");
        assertThrows(Exception.class, () -> WufiMaterial.createInstance(file));
    }

    /** M21: the thickness chosen in the combo goes into the material handed to the host. */
    @Test
    void chosenThicknessIsHandedOnWithTheMaterial() {
        final IMaterial brick = new MaterialData(system(1).getData());
        final MatButtonPanel buttons = new MatButtonPanel(null, Bindings.createObjectBinding(() -> brick));
        buttons.setData(brick);
        // Reaches the thickness combo by position, the second component of the panel's second
        // component; a layout change breaks this.
        final JComboBox<?> thickness = (JComboBox<?>) ((javax.swing.JPanel) buttons.getComponent(1)).getComponent(1);
        assertEquals(4, thickness.getItemCount());
        // The selection is written into brick itself, which the export below shows.
        thickness.setSelectedItem("0.24");

        final WufiMaterial result = new WufiMaterial();
        result.setMaterialData(brick);
        assertTrue(result.export().contains("<Thickness>0.24</Thickness>"));
    }
}
