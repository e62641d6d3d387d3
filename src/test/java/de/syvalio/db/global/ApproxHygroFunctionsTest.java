/*
 * Checks how the calculation core approximates and generates hygrothermal functions for material 3
 * of the sample system database. The constructor loads that material once per test instance. Each
 * test creates an empty function from Functions and passes it to
 * ApproxHygroFunctions.approxFunction together with the material's moisture storage function. It
 * then reads single points back through yAt, in SI units.
 */
package de.syvalio.db.global;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.IMaterial;
import de.syvalio.db.TestDatabase;
import de.syvalio.db.data.Function;
import de.syvalio.db.data.Functions;
import de.syvalio.db.data.MaterialData;
import de.syvalio.gui.translation.Translator;
import de.syvalio.unit.Humidity;
import de.syvalio.unit.Temperature;
import de.syvalio.unit.Water;
import de.syvalio.unit.Conductivity;
import de.syvalio.unit.LiquidTransportCoefficient;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Approximation and generation of hygrothermal functions through the calculation core (job M12), on the generated
 * lime plaster of the sample database (u80 30, uf 250, A 0.05, b 8 %/M.-%, bT 2E-4 W/mK², λ 0.7, ρ 1600, porosity 0.3).
 */
class ApproxHygroFunctionsTest {

    private final IMaterial plaster;

    ApproxHygroFunctionsTest() {
        TestDatabase.userFolder();
        Translator.initTranslator("de.syvalio.db.resources.MaterialDB", Locale.GERMAN);
        // JUnit builds a new test instance for each test method, so the change made in
        // withoutU80AndUfOnlyZeroPointsAreGenerated reaches only its own plaster.
        plaster = new MaterialData(DBConnection.getInstance().getMaterial(Datasource.IBP, 3));
    }

    /**
     * Finds a point by matching x within 1e-9 rather than interpolating, so each expected x must
     * be a grid point of the result. If there is no such point, it throws an AssertionError and
     * fails the test.
     */
    private static double yAt(final Function<?, ?> function, final double x) {
        for (int i = 0; i < function.size(); i++) {
            if (Math.abs(function.get(i).getX(SystemUnits.SI) - x) < 1e-9) {
                return function.get(i).getY(SystemUnits.SI);
            }
        }
        throw new AssertionError("no point at " + x);
    }

    @Test
    void approximatedMoistureStoragePassesThroughU80AndFreeSaturation() {
        final Function<Humidity.Relative, Water.Content> approximated = Functions.createFunction1();
        ApproxHygroFunctions.approxFunction(plaster, HygrothermalFunction.MOISTURE_STORAGE,
                plaster.getMoistureStorageFunction(), approximated);

        assertEquals(30, yAt(approximated, 0.8), 0.05);
        assertEquals(250, yAt(approximated, 1.0), 0.5);
        assertEquals(0, yAt(approximated, 0.0), 1e-9);
    }

    @Test
    void generatedConductivitiesFollowTheirSupplements() {
        final Function<Water.Content, Conductivity> moisture = Functions.createFunction4();
        ApproxHygroFunctions.approxFunction(plaster, HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT,
                plaster.getMoistureStorageFunction(), moisture);
        // λ(w) = λ0 (1 + b w / ρ), up to the porosity as water content
        assertEquals(0.7, yAt(moisture, 0), 1e-6);
        // At w = 300, which is the porosity 0.3 times 1000: 300 / 1600 · 100 = 18.75 mass-%, times
        // 0.08 gives 1.5, so λ = 0.7 · 2.5 = 1.75.
        assertEquals(0.7 * (1 + 0.08 * 300 / 1600 * 100), yAt(moisture, 300), 1e-3);

        final Function<Temperature, Conductivity> temperature = Functions.createFunction6();
        ApproxHygroFunctions.approxFunction(plaster, HygrothermalFunction.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT,
                plaster.getMoistureStorageFunction(), temperature);
        // λ(T) = λ0 + bT (T - 10 °C)
        assertEquals(0.7 - 2e-4 * 30, yAt(temperature, -20), 1e-6);
        // At -20 °C the offset is -30 K, giving 0.694; at 80 °C it is +70 K, giving 0.714.
        assertEquals(0.7 + 2e-4 * 70, yAt(temperature, 80), 1e-6);
    }

    @Test
    void withoutU80AndUfOnlyZeroPointsAreGenerated() {
        // With the reference water content cleared, the storage function keeps only its grid (0,
        // 0.8, 1), all at zero water content.
        plaster.setReferenceWaterContent("");
        final Function<Humidity.Relative, Water.Content> storage = Functions.createFunction1();
        ApproxHygroFunctions.approxFunction(plaster, HygrothermalFunction.MOISTURE_STORAGE,
                plaster.getMoistureStorageFunction(), storage);
        assertArrayEquals(new double[]{0, 0.8, 1}, storage.xValues(SystemUnits.SI), 1e-9);
        assertArrayEquals(new double[]{0, 0, 0}, storage.yValues(SystemUnits.SI), 1e-9);

        final Function<Water.Content, LiquidTransportCoefficient> suction = Functions.createFunction2();
        ApproxHygroFunctions.approxFunction(plaster, HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_SUCTION,
                plaster.getMoistureStorageFunction(), suction);
        // The suction function then reduces to a single point whose coefficient is zero.
        assertEquals(1, suction.size());
        assertEquals(0, suction.get(0).getY(SystemUnits.SI), 1e-12);
    }
}
