package de.syvalio.db;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The host API of a free version: no user-defined rain load or shading.
 */
class V6LightTest {

    @Test
    void freeVersionHasNoUserDefinedEntries() {
        TestDatabase.userFolder();
        // Last argument 1 instead of 0 as in V6Test: 2 rain loads, and the first shading id is 0,
        // not −1.
        V6.initialize(null, null, 1, 0, 1);
        assertEquals(2, V6.getNoOfRainLoad());
        assertEquals(4, V6.getNoOfAbsEmShad());
        assertEquals(0, V6.getAbsEmShadId(0));
        assertEquals(9, V6.getNoOfHeatTransfer());
    }
}
