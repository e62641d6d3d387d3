/*
 * Runs the V6 host API against the sample database in a temporary user folder. It is initialized
 * once in English and SI. Tests whose results depend on the unit system call initialize again
 * through unit(IP), then switch back with unit(SI) so that the tests after them read SI values.
 */
package de.syvalio.db;

import de.syvalio.db.global.Global;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The host API of a commercial version, as the host calls it: initialized in English and SI, switched to IP where a
 * job depends on the unit system.
 */
class V6Test {

    /**
     * Ids as the host passes them: 1 is English and 0 German, as in WufiLanguage. PRO goes into
     * the last argument of initialize, where V6LightTest passes 1 and gets no user-defined
     * entries.
     */
    private static final int ENGLISH = 1;
    private static final int SI = 0;
    private static final int IP = 1;
    private static final int PRO = 0;

    @BeforeAll
    static void initialize() {
        TestDatabase.userFolder();
        V6.initialize(null, null, ENGLISH, SI, PRO);
    }

    /**
     * Changing the unit system takes a full re-initialize that keeps the language and version.
     */
    private static void unit(final int unit) {
        V6.initialize(null, null, ENGLISH, unit, PRO);
    }

    @Test
    void versionAndRationalInterpolation() {
        assertEquals("24.79", V6.getVersion());
        V6.setRatC2(true);
        assertTrue(Global.isRationalInterpolation());
    }

    @Test
    void helpWithoutTheHostIsOnlyLogged() {
        V6.setHelpTopic(1002);
        assertDoesNotThrow(V6::callCHMHelp);
    }

    @Test
    void languagesAreNamedInTheGivenLanguage() {
        assertEquals(14, V6.getNumberOfLanguages());
        assertEquals(13, V6.getLanguageId(13));
        // The first argument is the language to name, the second the language the name is given
        // in: English named in German is "Englisch".
        assertEquals("Englisch", V6.getLanguage(ENGLISH, 0));
        assertEquals("German", V6.getLanguage(0, ENGLISH));
    }

    @Test
    void drivingRainHeightsFollowTheUnitSystem() {
        assertEquals(4, V6.getNoOfDrivRainCoeff());
        assertEquals("0", V6.getDrivRainCoeffR1(0));
        assertEquals("0.2", V6.getDrivRainCoeffR2(3));
        assertEquals("Short building, height up to 10 m", V6.getDrivRainCoeffDesc(0, SI));
        // 10 m is 32.8 ft.
        assertEquals("Short building, height up to 32.8 ft", V6.getDrivRainCoeffDesc(0, IP));
        assertThrows(IllegalArgumentException.class, () -> V6.getDrivRainCoeffId(99));
    }

    @Test
    void heatTransferCoefficientsInTheCurrentUnitSystem() {
        assertEquals(9, V6.getNoOfHeatTransfer());
        assertEquals(25, V6.getHeatTransferId(0));
        // The resistance is 1/17 ≈ 0.0588. The boolean selects between the two listed values, 17
        // and 8.
        assertEquals("17", V6.getHeatTransfer(0, true));
        assertEquals("0.0588", V6.getHeatTransferResistance(0, true));
        assertEquals("8", V6.getHeatTransfer(0, false));
        assertTrue(V6.getHeatTransferIsRainRelevant(0, true));
        unit(IP);
        // 17 W/(m²·K) is about 2.99 Btu/(h·ft²·°F).
        assertEquals("2.99", V6.getHeatTransfer(0, true));
        assertEquals("6.5", V6.getHeatTransferRadiant(0, true));
        unit(SI);
    }

    @Test
    void surfaceListsFromTheDatabase() {
        assertEquals(2, V6.getNoOfSdValue(true));
        assertEquals("Acrylic paint", V6.getSdValueDesc(0, true));
        assertEquals("0.5", V6.getSdValue(0, true));
        unit(IP);
        assertEquals("6.99", V6.getSdValue(0, true));
        unit(SI);
        assertEquals(3, V6.getNoOfAbsEm());
        assertEquals("Red brick", V6.getAbsEmDesc(0));
        assertEquals("0.68", V6.getAbsorption(0));
        assertEquals("0.93", V6.getEmission(0));
    }

    @Test
    void reflectionSortedByName() {
        // Index 0 is the first name in alphabetical order, and index 4 holds id 1, so the list
        // follows the names, not the ids.
        assertEquals(6, V6.getNoOfReflectionShort());
        assertEquals("Desert sand", V6.getReflectionShortDesc(0));
        assertEquals("0.4", V6.getReflectionShort(0));
        assertEquals(1, V6.getReflectionShortId(4));
    }

    @Test
    void rainLoadAndShadingOfferUserDefinedValues() {
        // A different entry comes first in IP, so the order depends on the unit system. The last
        // rain load entry and the first shading entry carry id -1, the user-defined entry. The
        // free version in V6LightTest has 4 shading entries where this one has 5.
        assertEquals(1, V6.getRainLoadId(0));
        unit(IP);
        assertEquals(2, V6.getRainLoadId(0));
        unit(SI);
        assertEquals(-1, V6.getRainLoadId(V6.getNoOfRainLoad() - 1));
        assertEquals("1", V6.getRainLoad(0));
        assertEquals(5, V6.getNoOfAbsEmShad());
        assertEquals(-1, V6.getAbsEmShadId(0));
        assertEquals(0, V6.getAbsEmShadId(1));
        assertEquals("0.3", V6.getAbsorptionShad(3));
        assertEquals("0.5", V6.getEmissionShad(3));
    }
}
