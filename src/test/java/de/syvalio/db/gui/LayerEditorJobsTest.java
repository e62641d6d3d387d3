package de.syvalio.db.gui;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.IMaterial;
import de.syvalio.db.TestDatabase;
import de.syvalio.db.data.Function;
import de.syvalio.db.data.LayerWidths;
import de.syvalio.db.data.MaterialData;
import de.syvalio.db.data.WufiMaterial;
import de.syvalio.db.global.ApproxHygroFunctions;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.Datasource;
import de.syvalio.db.global.HygrothermalFunction;
import de.syvalio.db.model.MaterialModelData;
import de.syvalio.gui.FormattedField;
import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of the material (layer) editor LayerFrame (L1-L8) and the editing jobs it shares with MaterialDialog
 * (M3, M9-M14), run through the panels the editor joins: BasicPanel, HygroPanel (with its chart) and ThicknessPanel,
 * on the sample system database: 1 solid brick (all functions tabulated), 2 mineral wool (one-point moisture storage),
 * 3 lime plaster (generated functions, no μ(φ) and no enthalpy table).
 */
class LayerEditorJobsTest {

    private final DBConnection dbConnection;

    LayerEditorJobsTest() {
        TestDatabase.userFolder();
        Translator.initTranslator("de.syvalio.db.resources.MaterialDB", Locale.GERMAN);
        dbConnection = DBConnection.getInstance();
    }

    /**
     * Each call builds a new MaterialData, so an edit made through one panel does not show up in
     * another call's material.
     */
    private IMaterial system(final int id) {
        return new MaterialData(dbConnection.getMaterial(Datasource.IBP, id));
    }

    /**
     * Depth-first search that returns the first match in component order. A null name matches any
     * name, and null is returned when nothing matches, so a renamed component fails here with a
     * NullPointerException.
     */
    private static <T extends Component> T find(final Container container, final Class<T> type, final String name) {
        for (final Component component : container.getComponents()) {
            if (type.isInstance(component) && (name == null || name.equals(component.getName()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                final T found = find((Container) component, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** L1, L4, L5: material.xml as the editor reads it, written as its export writes it. */
    @Test
    void exportedMaterialReadsBackAsTheEditorOpensIt() throws Exception {
        final WufiMaterial export = new WufiMaterial();
        export.setMaterialData(system(1));
        final Path file = TestDatabase.userFolder().resolve("material.xml");
        Exporter.export(export, file.toFile(), null);
        // The closing root element shows that the export wrote the whole file.
        assertTrue(Files.readString(file).trim().endsWith("</WUFIMaterial>"));

        final IMaterial read = WufiMaterial.createInstance(file.toFile()).getMaterialData();
        assertEquals("Vollziegel", read.getName());
        assertTrue(read.getIsLocked());
        assertEquals(6, read.getMoistureStorageFunction().size());
        assertEquals(4, read.getEnthalpyTemperatureDependent().size());
    }

    /** L2/L3 and M10: unlocking makes the tables editable; a bad cell is flagged alone and blocks ok. */
    @Test
    void unlockedTablesFlagInvalidCells() {
        // Built only to show that the MaterialDialog mode constructs. It is not used afterwards.
        new HygroPanel(null, true, system(1)); // as MaterialDialog builds it
        final HygroPanel panel = new HygroPanel(null, false, system(1)); // as LayerFrame builds it ...
        panel.enableEditing(true); // ... and unlocks it
        panel.setHygrothermalFunction(HygrothermalFunction.MOISTURE_STORAGE);
        final JTable table = find(panel, JTable.class, null);
        assertTrue(table.isCellEditable(2, 2));
        // Row 0 holds the fixed (0, 0) point of w(φ).
        assertFalse(table.isCellEditable(0, 1)); // the (0, 0) row of w(φ) stays

        // The brick has wmax = porosity 0.24 · 1000 = 240 kg/m³, so 500 is out of range.
        table.setValueAt("500", 2, 2); // above porosity · 1000
        assertFalse(panel.isValidated());
        // Only the bad cell turns pink. Its neighbours keep their normal background.
        assertEquals(Color.PINK, table.prepareRenderer(table.getCellRenderer(2, 2), 2, 2).getBackground());
        assertNotEquals(Color.PINK, table.prepareRenderer(table.getCellRenderer(3, 1), 3, 1).getBackground());

        table.setValueAt("9.5", 2, 2);
        assertTrue(panel.isValidated());
        final IMaterial target = system(1);
        table.setValueAt("12", 2, 2);
        // assignTo copies the table into another material, so the value of 12, entered after
        // validation, is what must arrive.
        panel.assignTo(target);
        assertEquals(12, target.getMoistureStorageFunction().get(2).getY(SystemUnits.SI), 1e-9);
    }

    /** M9: a tabulated enthalpy shows "---" for c; once it has one point left, c is shown and editable again. */
    @Test
    void heatCapacityFollowsTheEnthalpyTable() {
        final IMaterial brick = system(1);
        final BasicPanel panel = new BasicPanel(null, brick);
        final FormattedField heatCap = find(panel, FormattedField.class, "heatCap");
        assertEquals("---", heatCap.getText());

        final Function<?, ?> enthalpy = brick.getEnthalpyTemperatureDependent();
        // The enthalpy table is cut down to a single point, which is what brings c back.
        while (enthalpy.size() > 1) {
            enthalpy.remove(enthalpy.size() - 1);
        }
        assertEquals("850", heatCap.getText());
        brick.setIsLocked(false);
        assertTrue(heatCap.isEnabled());
        heatCap.setText("900");
        assertEquals("900", brick.getHeatCapacity().getValue());
    }

    /** M12: the parameters of a generated function show beside the list, and the chart keeps its room in the tab. */
    @Test
    void generationParametersLeaveRoomForTheChart() {
        final HygroPanel panel = new HygroPanel(null, true, system(3));
        panel.setHygrothermalFunction(HygrothermalFunction.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT);
        assertEquals("2.0E-4", find(panel, FormattedField.class, "tf0").getText());
        // 884 is the width of the functions tab named in the message.
        assertTrue(panel.getMinimumSize().width <= 884, "wider than the functions tab: " + panel.getMinimumSize());
    }

    /** M9: ρ must be positive and the porosity at most 1, else the panel is invalid. */
    @Test
    void scalarChecksBlockOk() {
        final IMaterial brick = system(1);
        final BasicPanel panel = new BasicPanel(null, brick);
        find(panel, FormattedField.class, "density").setText("0");
        assertFalse(panel.isValidated());
        find(panel, FormattedField.class, "density").setText("1900");
        find(panel, FormattedField.class, "porosity").setText("1.5");
        assertFalse(panel.isValidated());
        find(panel, FormattedField.class, "porosity").setText("0.24");
        assertTrue(panel.isValidated());
    }

    /** M13: a new dry λ shifts λ(w) by (wmax - w) / wmax · Δλ and λ(T) by Δλ, the 10 °C point aside. */
    @Test
    void dryConductivityShiftsTheTables() {
        final IMaterial brick = system(1);
        final HygroPanel panel = new HygroPanel(null, true, brick);
        brick.setHeatConductivity("0.7");
        panel.adjustThermalConductivity();

        final Function<?, ?> moisture = brick.getHeatConductivityMoistureDependent();
        // Δλ = 0.1 and wmax = 240. At w = 95, 145 / 240 · 0.1 ≈ 0.060 is added; at w = 190, 50 /
        // 240 · 0.1 ≈ 0.021.
        assertEquals(0.84 + (240 - 95) / 240.0 * 0.1, moisture.get(1).getY(SystemUnits.SI), 1e-3);
        assertEquals(1.08 + (240 - 190) / 240.0 * 0.1, moisture.get(2).getY(SystemUnits.SI), 1e-3);
        final Function<?, ?> temperature = brick.getHeatConductivityTemperatureDependent();
        assertEquals(0.694, temperature.get(0).getY(SystemUnits.SI), 1e-6);
        assertEquals(0.708, temperature.get(2).getY(SystemUnits.SI), 1e-6);
    }

    /** M3: the core draws tabulated w(φ) as a curve (ratC2) and the standard curve of a one-point w(φ). */
    @Test
    void chartsDrawTheCoreCurves() {
        final IMaterial brick = system(1);
        final HygroChart chart = new HygroChart();
        chart.getPanel().setSize(350, 260);
        chart.setChart(brick.getMoistureStorageFunction(), HygrothermalFunction.MOISTURE_STORAGE, brick);
        // Series 1 holds the 6 table points and series 0 the curve the core draws through them,
        // which has more points.
        assertEquals(6, chart.dataset.getItemCount(1));
        assertTrue(chart.dataset.getItemCount(0) > 6);

        // Mineral wool has a one-point w(φ). The standard curve must end at φ = 1, never fall, and
        // end above zero.
        final Function<?, ?> standard = ApproxHygroFunctions.getIntFeuchteSpFkt(system(2));
        assertTrue(standard.size() > 5);
        assertEquals(1, standard.get(standard.size() - 1).getX(SystemUnits.SI), 1e-9);
        for (int i = 1; i < standard.size(); i++) {
            assertTrue(standard.get(i).getY(SystemUnits.SI) >= standard.get(i - 1).getY(SystemUnits.SI));
        }
        assertTrue(standard.get(standard.size() - 1).getY(SystemUnits.SI) > 0);
    }

    /** M14: a new thickness is 0 and invalid, a duplicate is invalid, a new value is fine. */
    @Test
    void thicknessListRejectsZeroAndDuplicates() {
        final LayerWidths widths = system(3).getWidths();
        final ThicknessPanel panel = new ThicknessPanel(null, widths);
        panel.actionPerformed(new ActionEvent(panel, 0, "add"));
        assertFalse(panel.isValidated());
        final JTable table = find(panel, JTable.class, null);
        // The table may be sorted, so the view row of the new entry is mapped to its model index
        // before the model is written.
        final int added = table.convertRowIndexToModel(0);
        ((FormattedField) table.getEditorComponent()).setText("0.015");
        table.getCellEditor().stopCellEditing();
        assertFalse(panel.isValidated());
        table.getModel().setValueAt("0.03", added, 0);
        assertTrue(panel.isValidated());
        // The plaster has 3 thicknesses, and the added one makes 4.
        assertEquals(4, widths.getCount());

        final int[] deletedRows = {0};
        // Counts deleted rows over all events, so the two non-adjacent rows add up to 2 whether
        // they go in one event or in two.
        table.getModel().addTableModelListener(e -> deletedRows[0] += e.getType() == TableModelEvent.DELETE ? e.getLastRow() - e.getFirstRow() + 1 : 0);
        table.setRowSelectionInterval(0, 0);
        table.addRowSelectionInterval(2, 2);
        panel.actionPerformed(new ActionEvent(panel, 0, "remove"));
        assertEquals(2, widths.getCount());
        assertEquals(2, deletedRows[0]);
        assertEquals(2, table.getRowCount());
    }

    /** L6: the editor material goes into the user database with its name, functions and thicknesses. */
    @Test
    void materialSavedToUserDatabaseKeepsItsData() {
        final IMaterial plaster = system(3);
        plaster.setIsLocked(false);
        final MaterialModelData saved = dbConnection.pasteMaterial(dbConnection.getUserDBNode(DBObject.MATERIAL),
                plaster, true);

        final IMaterial read = dbConnection.getMaterial(Datasource.USER_DEFINED, saved.getData().getId());
        // User-defined materials get negative ids.
        assertTrue(read.getId() < 0);
        assertEquals(plaster.getName(), read.getName());
        assertTrue(read.getMoistureStorageFunction().isGenerated());
        assertEquals(plaster.getWidths().getCount(), read.getWidths().getCount());
    }

    /** L8: in IP the fields show the converted values; a material converted to IP keeps its quantities. */
    @Test
    void ipUnitsShowConvertedValues() {
        final BasicPanel panel = new BasicPanel(null, system(1));
        try {
            Translator.unit(SystemUnits.IP);
            // 1900 kg/m³ · 0.06243 ≈ 118.6 lb/ft³.
            assertEquals("118.6", find(panel, FormattedField.class, "density").getText());
            assertEquals("4.16", find(panel, FormattedField.class, "heatCond").getText());
        } finally {
            // The unit system is global, so it is set back to SI even when an assertion fails, and
            // later tests still see SI.
            Translator.unit(SystemUnits.SI);
        }
        assertEquals("1900", find(panel, FormattedField.class, "density").getText());
        final IMaterial converted = system(1);
        converted.convertUnit(SystemUnits.IP);
        // convertUnit changes only the unit shown. The quantity stays 1900 kg/m³.
        assertEquals(1900, converted.getDensity().getValue(SystemUnits.SI), 1);
    }
}
