/*
 * Checks that a material and a construction taken from the IBP source export to XML for the host.
 * The material XML is read back through WufiMaterial, while the construction XML is checked as
 * text.
 */
package de.syvalio.db.listeners;

import de.syvalio.db.IConstruction;
import de.syvalio.db.IMaterial;
import de.syvalio.db.TestDatabase;
import de.syvalio.db.data.WufiMaterial;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.Datasource;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The XML that the select mode of the material and construction database hands to the host.
 */
class SelectionResultTest {

    private final DBConnection dbConnection;

    SelectionResultTest() {
        // Runs before the shared connection is fetched, and both tests read through that one
        // connection.
        TestDatabase.userFolder();
        dbConnection = DBConnection.getInstance();
    }

    @Test
    void chosenMaterialIsHandedOnAsMaterialXml() throws Exception {
        final IMaterial brick = dbConnection.getMaterial(Datasource.IBP, 1);
        final String xml = new MaterialListener(() -> null).export(brick);

        // Round trip: the exported text is parsed back into material data, so the name and the
        // function points are compared as values rather than as XML.
        final IMaterial read = WufiMaterial.createInstance(xml).getMaterialData();
        assertEquals(brick.getName(), read.getName());
        assertEquals(6, read.getMoistureStorageFunction().size());
        assertEquals(0.8, read.getMoistureStorageFunction().get(2).getX(), 1e-9);
    }

    @Test
    void chosenConstructionIsHandedOnWithItsLayerMaterials() {
        final IConstruction construction = dbConnection.getConstruction(Datasource.IBP, 1);
        final String xml = new ConstructionListener(() -> null, dbConnection).export(construction);

        assertTrue(xml.startsWith("<?xml"));
        // Splitting on "<Material " gives one piece more than there are matches, hence the minus
        // one, so the construction must carry exactly three layer materials.
        assertEquals(3, xml.split("<Material ").length - 1);
        assertTrue(xml.contains("<Thickness>0.12</Thickness>"), xml);
    }
}
