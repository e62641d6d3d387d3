/*
 * Checks the numerical core through Wufi1d.core. Each test sets the grid and material 1 with
 * material(), registers material functions with wufiSetMaterialFunction, and compares storage,
 * inverse storage, liquid transport and conductivity results with values worked out by hand. Calls
 * return 0 on success, and Core.check turns a code into its name. Liquid transport needs the
 * moisture storage function to be set first, as statusCodes shows.
 */
package de.syvalio.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.syvalio.core.MaterialFunction.Mode;
import de.syvalio.core.MaterialFunction.Type;
import ext.Core1d;

import java.nio.DoubleBuffer;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * The calls ApproxHygroFunctions, HygroChart and HygroPanel make, through {@link Wufi1d#core}.
 */
class CoreTest {
	private static final double RHO = 1800;
	/**
	 * 1000 * POR = 300 kg/m³ is where the default storage curve ends at phi 1, and it is the water
	 * content used in the thermal test.
	 */
	private static final double POR = 0.3;
	private static final double W80 = 40;
	private static final double WF = 250;

	@Test
	void moistureStorageFunction() {
		core(core -> {
			material(core, false);
			assertEquals(0, core.wufiSetMaterialFunction(1, Type.MOISTURE_STORAGE, Mode.FUNCTION, 2, new double[] {.8, 1},
					new double[] {W80, WF}));
			// With the points (.8, 40) and (1, 250), the function passes through both and starts
			// at 0 for phi 0.
			assertEquals(0, core.wufiSoriso(1, 0), 1e-12);
			assertEquals(W80, core.wufiSoriso(1, .8), 1e-9);
			assertEquals(WF, core.wufiSoriso(1, 1), 1e-9);
			assertEquals(WF, core.wufiSoriso(1, 1.0049), 1e-9); // the callers' steps overshoot 1
			assertIncreasing(core);
			final double[] phi = new double[1];
			// The inverse returns the status and writes the relative humidity for w = W80 into
			// phi[0].
			assertEquals(0, core.wufiSorinv(1, W80, phi, 0));
			assertEquals(.8, phi[0], 1e-9);

			// default curve of a material without moisture storage data (getIntFeuchteSpFkt)
			material(core, true);
			// With the last flag of wufiSetMaterial true and no points, the core builds a default
			// curve: 0 at phi 0, 300 at phi 1, and below 1 % of that (3 kg/m³) at phi .8.
			assertEquals(0, core.wufiSetMaterialFunction(1, Type.MOISTURE_STORAGE, Mode.FUNCTION, 0, DoubleBuffer.allocate(0),
					DoubleBuffer.allocate(0)));
			assertEquals(0, core.wufiSoriso(1, 0), 1e-12);
			assertEquals(1000 * POR, core.wufiSoriso(1, 1), 1e-9);
			assertTrue(core.wufiSoriso(1, .8) < 0.01 * 1000 * POR);
			assertIncreasing(core);
		});
	}

	@Test
	void tabulatedMoistureStorage() {
		final double[] phi = {.5, .8, .9, 1};
		final double[] w = {10, W80, 80, WF};
		core(core -> {
			material(core, false);
			assertEquals(0, core.wufiSetMaterialFunction(1, Type.MOISTURE_STORAGE, Mode.TABULATED, phi.length, phi, w));
			// Between points the value is linear: phi .25 is halfway from (0, 0) to (.5, 10),
			// giving 5; phi .85 is halfway from (.8, 40) to (.9, 80), giving 60.
			assertEquals(5, core.wufiSoriso(1, .25), 1e-12); // from (0, 0) to the first point
			assertEquals(60, core.wufiSoriso(1, .85), 1e-12);
			assertTable(core, phi, w);

			// rational interpolation flag, set as HygroChart does
			final DoubleBuffer urf = DoubleBuffer.allocate(5).put(new double[] {.6, .6, .6, .6, .6});
			assertEquals(0, core.wufiSetParameterExt(false, true, true, true, true, false, true, false, true, true, 0, 0, 5, urf,
					0.000001, 5, 100, true, 1, true, 0., false, 1, false));
			// After the switch the curve still meets every table point, but between points it is
			// no longer linear, so phi .85 moves more than 1 away from 60.
			assertTable(core, phi, w);
			assertTrue(Math.abs(core.wufiSoriso(1, .85) - 60) > 1);
			assertIncreasing(core);
		});
	}

	@Test
	void liquidTransport() {
		final double a = 0.1;
		// 3.8 * (0.1 / 250)² ≈ 6.08e-7, the expected value at free saturation.
		final double dwsAtWf = 3.8 * (a / WF) * (a / WF);
		core(core -> {
			material(core, false);
			assertEquals(0, core.wufiSetMaterialFunction(1, Type.MOISTURE_STORAGE, Mode.FUNCTION, 2, new double[] {.8, 1},
					new double[] {W80, WF}));
			assertEquals(0, core.wufiSetMaterialFunction(1, Type.LIQUID_TRANSPORT_COEFFICIENT_SUCTION, Mode.FUNCTION, 1,
					new double[] {1}, new double[] {a}));
			assertEquals(0, core.wufiSetMaterialFunction(1, Type.LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION, Mode.FUNCTION, 1,
					new double[] {1}, new double[] {a}));
			assertEquals(dwsAtWf, core.wufiCaldw(1, WF, true, CoreTest::success), dwsAtWf * 1e-9);
			// At W80 the value falls by 1000^(40/250 - 1) = 1000^-0.84 ≈ 0.0030. The
			// redistribution branch (false) is expected at one tenth, although both functions got
			// the same a.
			assertEquals(dwsAtWf * Math.pow(1000, W80 / WF - 1), core.wufiCaldw(1, W80, true, CoreTest::success), dwsAtWf * 1e-9);
			assertEquals(dwsAtWf / 10, core.wufiCaldw(1, WF, false, CoreTest::success), dwsAtWf * 1e-9);
		});
	}

	@Test
	void thermalConductivity() {
		final double lambda0 = 1.2;
		final double moistureSupplement = 8; // %/M.-%
		final double temperatureSupplement = 0.002; // W/(m·K²)
		core(core -> {
			material(core, false);
			assertEquals(0, core.wufiSetMaterialFunction(1, Type.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT, Mode.FUNCTION, 2,
					new double[] {1, 1}, new double[] {lambda0, moistureSupplement}));
			assertEquals(0, core.wufiSetMaterialFunction(1, Type.THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT, Mode.FUNCTION, 2,
					new double[] {1, 1}, new double[] {lambda0, temperatureSupplement}));
			// At 10 °C and no moisture the result is lambda0 itself. The moisture case below works
			// out as 1.2 * (1 + 8 % * 16.7) = 2.8.
			assertEquals(lambda0, core.wufiCallam(1, 0, 10, CoreTest::success), 1e-12);
			// 300 kg/m³ in 1800 kg/m³ = 16.7 M.-%
			assertEquals(lambda0 * (1 + moistureSupplement / 100 * 100 * 300 / RHO),
					core.wufiCallam(1, 1000 * POR, 10, CoreTest::success), 1e-12);
			// 10 °C is the reference: -20 °C lies 30 K below it, giving 1.2 - 0.06 = 1.14, and 80
			// °C lies 70 K above, giving 1.34.
			assertEquals(lambda0 - 30 * temperatureSupplement, core.wufiCallam(1, 0, -20, CoreTest::success), 1e-12);
			assertEquals(lambda0 + 70 * temperatureSupplement, core.wufiCallam(1, 0, 80, CoreTest::success), 1e-12);
		});
	}

	@Test
	void statusCodes() {
		core(core -> {
			material(core, false);
			// No conductivity function is registered for material 1, and material 2 on the next
			// line was never set.
			assertEquals("NO_SUCH_FUNCTION", Core.check(core.wufiCallam(1, 0, 10, new double[1], 0)));
			assertEquals("NO_SUCH_MATERIAL", Core.check(core.wufiSoriso(2, .5, new double[2], 0, new double[2], 1)));
			assertEquals("INDEX_ERROR", Core.check(core.wufiSetMaterialFunction(1, Type.MOISTURE_STORAGE, Mode.TABULATED, 3,
					new double[2], new double[2])));
			assertEquals(0, core.wufiSetMaterialFunction(1, Type.LIQUID_TRANSPORT_COEFFICIENT_SUCTION, Mode.FUNCTION, 1,
					new double[] {1}, new double[] {.1}));
			assertEquals("NO_SUCH_FUNCTION", Core.check(core.wufiCaldw(1, W80, new double[1], 0, true))); // no isotherm
		});
		// The handle of a deleted context is refused with NO_SUCH_INSTANCE; a code without a name
		// maps to UNKNOWN.
		final int ctx = Core1d.wufiCreateContext();
		Core1d.wufiDeleteContext(ctx);
		assertEquals("NO_SUCH_INSTANCE", Core.check(Core1d.wufiSoriso(ctx, 1, .5, new double[2], 0, new double[2], 1)));
		assertEquals("SUCCESS", Core.check(0));
		assertEquals("UNKNOWN", Core.check(-99));
	}

	/**
	 * Runs the test in {@link Wufi1d#core}, which logs exceptions instead of throwing them.
	 */
	private static void core(final Consumer<Core> test) {
		// If the test throws, Wufi1d.core only logs the exception, so the flag stays false and the
		// assertion below fails the test.
		final boolean[] done = {false};
		Wufi1d.core(core -> {
			test.accept(core);
			done[0] = true;
		});
		assertTrue(done[0], "exception in Wufi1d.core, see the log");
	}

	/**
	 * Grid and material 1 as the callers set them.
	 */
	private static void material(final Core core, final boolean nofi) {
		// Two cells with nodes at 0, .5 and 1, each given material 1.
		assertEquals(0, core.wufiSetGrid(2, new double[] {0, .5, 1}, 0, 0, new int[] {1, 1, 1}, 0));
		assertEquals(0, core.wufiSetMaterial(1, RHO, POR, 850, nofi));
	}

	private static void assertTable(final Core core, final double[] phi, final double[] w) {
		for (int i = 0; i < phi.length; i++) {
			assertEquals(w[i], core.wufiSoriso(1, phi[i]), 1e-9);
		}
	}

	private static void assertIncreasing(final Core core) {
		// Starting at -1 lets the first w (0 at phi 0) pass. Each call writes w into val[0] and
		// dw/dphi into val[1], for phi from 0 to about 1 in steps of .0025.
		double last = -1;
		for (double phi = 0; phi < 1.001; phi += .0025) {
			final double[] val = new double[2];
			assertEquals(0, core.wufiSoriso(1, phi, val, 0, val, 1));
			assertTrue(val[0] >= last && val[1] >= 0, "w and dw/dphi at " + phi);
			last = val[0];
		}
	}

	/**
	 * Passed as the status callback of wufiCallam and wufiCaldw, so any failure code fails the
	 * test.
	 */
	private static void success(final int code) {
		assertEquals("SUCCESS", Core.check(code));
	}
}
