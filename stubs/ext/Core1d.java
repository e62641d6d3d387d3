package ext;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;

/**
 * Replaces the native hygrothermal calculation core <code>ext.Core1d</code>, which is not available here.
 * <p>
 * Contexts are created and deleted; grid, materials and material functions are stored per context, and the material
 * functions are computed for real from what is stored: {@link #wufiSoriso} (moisture storage), {@link #wufiSorinv},
 * {@link #wufiCaldw} (liquid transport), {@link #wufiCallam} (thermal conductivity), {@link #wufiCalmu} and
 * {@link #wufiCalent}.
 * <p>
 * <b>The transient simulation is not implemented.</b> {@link #wufiStep}, the simulation parameters, boundary
 * conditions, sources, fluxes, grids out, threads and {@link #checkbool} only return a status code (0, or
 * NO_SUCH_INSTANCE for an unknown context) and leave their outputs untouched.
 * <p>
 * Status codes are those of <code>de.syvalio.core.Core.ReturnCode</code>, function types and modes the ids of
 * <code>de.syvalio.core.MaterialFunction</code>. Booleans arrive as -1 (true) / 0 (false).
 */
public final class Core1d {
	private static final int OK = 0;
	private static final int NO_SUCH_INSTANCE = -1;
	private static final int NO_SUCH_MATERIAL = -2;
	private static final int NO_SUCH_FUNCTION = -3;
	private static final int INDEX_ERROR = -6;
	private static final int INVALID_INTERPOLATION = -10;

	private static final int MOISTURE_STORAGE = 1;
	private static final int SUCTION = 2;
	private static final int REDISTRIBUTION = 3;
	private static final int LAMBDA_MOISTURE = 4;
	private static final int MU = 5;
	private static final int LAMBDA_TEMPERATURE = 6;
	private static final int ENTHALPY = 7;
	private static final int TABULATED = 1;

	/**
	 * Relative humidity of the reference water content w80.
	 */
	private static final double PHI_80 = 0.8;
	/**
	 * w80 / wf of the default moisture storage function: a practically non-hygroscopic material.
	 */
	private static final double DEFAULT_W80_RATIO = 0.001;
	/**
	 * Reference temperature of the thermal conductivity, °C.
	 */
	private static final double LAMBDA_REFERENCE_TEMPERATURE = 10;

	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
	private static final Map<Integer, Ctx> CONTEXTS = new ConcurrentHashMap<>();

	private Core1d() {
	}

	public static int wufiCreateContext() {
		final int id = NEXT_ID.getAndIncrement();
		CONTEXTS.put(id, new Ctx());
		return id;
	}

	public static void wufiDeleteContext(int ctx) {
		CONTEXTS.remove(ctx);
	}

	public static int wufiSetGrid(int ctx, int nim, DoubleBuffer x, double r0, IntBuffer ks) {
		final int[] k = new int[Math.min(Math.max(nim, 0), ks.limit())];
		Arrays.setAll(k, ks::get);
		return wufiSetGrid(ctx, nim, head(x, nim + 1), 0, r0, k, 0);
	}

	/**
	 * Stores the grid: nim cells, nim + 1 cell borders x and the material index of each cell ks.
	 */
	public static int wufiSetGrid(int ctx, int nim, double[] x, int xOff, double r0, int[] ks, int ksOff) {
		return run(() -> {
			final Ctx c = context(ctx);
			if (nim < 1 || x.length - xOff < nim + 1 || ks.length - ksOff < nim) {
				return INDEX_ERROR;
			}
			c.grid = Arrays.copyOfRange(x, xOff, xOff + nim + 1);
			c.layers = Arrays.copyOfRange(ks, ksOff, ksOff + nim);
			return OK;
		});
	}

	/**
	 * Sets material imat (≥ 1) and drops its functions. Heat capacity and nofi are not needed by the functions.
	 */
	public static int wufiSetMaterial(int ctx, int imat, double rho, double por, double cap, int nofi) {
		return run(() -> {
			final Ctx c = context(ctx);
			if (imat < 1) {
				return INDEX_ERROR;
			}
			c.materials.put(imat, new Material(rho, por));
			return OK;
		});
	}

	public static int wufiSetMaterialFunction(int ctx, int imat, int type, int mode, int n, DoubleBuffer x, DoubleBuffer y) {
		return wufiSetMaterialFunction(ctx, imat, type, mode, n, head(x, n), 0, head(y, n), 0);
	}

	/**
	 * Stores a copy of the n points. A table needs at least one point; a function may have none (default function).
	 */
	public static int wufiSetMaterialFunction(int ctx, int imat, int type, int mode, int n, double[] x, int xOff, double[] y,
											  int yOff) {
		return run(() -> {
			final Material m = context(ctx).material(imat);
			if (type < MOISTURE_STORAGE || type > ENTHALPY || mode < 0 || mode > TABULATED) {
				return NO_SUCH_FUNCTION;
			}
			if (n < (mode == TABULATED ? 1 : 0) || x.length - xOff < n || y.length - yOff < n) {
				return INDEX_ERROR;
			}
			m.functions.put(type, new Fn(mode, Arrays.copyOfRange(x, xOff, xOff + n), Arrays.copyOfRange(y, yOff, yOff + n)));
			return OK;
		});
	}

	public static int wufiSetParameter(int ctx, int lcalte, int lcalfi, int lcaldw, int lhiac, int lconv, int lhiconv, int lrv0,
									   int lrs0, int lats, int atn, int atm) {
		return known(ctx);
	}

	public static int wufiSetParameter1(int ctx, int lcalte, int lcalfi, int lcaldw, int lhiac, int lconv, int lhiconv, int lrv0,
										int lrvt0, int lrs0, int lats, int atn, int atm) {
		return known(ctx);
	}

	public static int wufiSetParameterExt(int ctx, int lcalte, int lcalfi, int lcaldw, int lhiac, int lconv, int lhiconv, int lrv0,
										  int lrvt0, int lrs0, int lats, int atn, int atm, int nurf, DoubleBuffer urf, double conver,
										  int it1, int it2, int pvt, int resmode, int ratc2, double adjdt, int limtone, int diffmode,
										  int psifree) {
		return smoothSorption(ctx, ratc2);
	}

	/**
	 * Of the simulation parameters only ratc2 is used: when set, tabulated moisture storage functions are interpolated
	 * smoothly.
	 */
	public static int wufiSetParameterExt(int ctx, int lcalte, int lcalfi, int lcaldw, int lhiac, int lconv, int lhiconv, int lrv0,
										  int lrvt0, int lrs0, int lats, int atn, int atm, int nurf, double[] urf, int urfOff,
										  double conver, int it1, int it2, int pvt, int resmode, int ratc2, double adjdt, int limtone,
										  int diffmode, int psizero) {
		return smoothSorption(ctx, ratc2);
	}

	public static int wufiSetSurfaceCondition(int ctx, double press, double alfaw, double sdw, double rabsw, double remisw,
											  double rainw, double alfaradw, int lt4w, double alfae, double sde, double rabse,
											  double remise, double raine, double alfarade, int lt4e) {
		return known(ctx);
	}

	public static int wufiSetSource(int ctx, int isource, int type, int model, int boundary, double posit, double width,
									DoubleBuffer probofi) {
		return known(ctx);
	}

	public static int wufiSetSource(int ctx, int isource, int type, int model, int boundary, double posit, double width,
									double[] probofi, int probofiOff) {
		return known(ctx);
	}

	public static int wufiUpdateSource(int ctx, int isource, DoubleBuffer probofi) {
		return known(ctx);
	}

	public static int wufiUpdateSource(int ctx, int isource, double[] probofi, int probofiOff) {
		return known(ctx);
	}

	public static int wufiTransBound(int ctx, double alfaw, double sdw, double tew, double fiw, double radsw, double radlw,
									 double rainw, double alfae, double sde, double tee, double fie, double radse, double radle,
									 double raine, double press) {
		return known(ctx);
	}

	public static int wufiTransBoundExt(int ctx, double alfaw, double alfaradw, double sdw, double tew, double fiw, double radsw,
										double radlw, double rainw, double alfae, double alfarade, double sde, double tee, double fie,
										double radse, double radle, double raine, double press) {
		return known(ctx);
	}

	public static int wufiGetGrid(int ctx, int nim, DoubleBuffer x) {
		return known(ctx);
	}

	public static int wufiGetGrid(int ctx, int nim, double[] x, int xOff) {
		return known(ctx);
	}

	public static int wufiGetFlux(int ctx, int n, DoubleBuffer te, DoubleBuffer fi, DoubleBuffer tlflux, DoubleBuffer hflux,
								  DoubleBuffer dfflu, DoubleBuffer kfflu) {
		return known(ctx);
	}

	public static int wufiGetFlux(int ctx, int n, double[] te, int teOff, double[] fi, int fiOff, double[] tlflux, int tlfluxOff,
								  double[] hflux, int hfluxOff, double[] dfflu, int dffluOff, double[] kfflu, int kffluOff) {
		return known(ctx);
	}

	public static int wufiGetIntermediate(int ctx, int n, DoubleBuffer te, DoubleBuffer fi, DoubleBuffer w, DoubleBuffer ps,
										  DoubleBuffer dewte, int nmat, DoubleBuffer wcm, DoubleBuffer twc, DoubleBuffer twca) {
		return known(ctx);
	}

	public static int wufiGetIntermediate(int ctx, int n, double[] te, int teOff, double[] fi, int fiOff, double[] w, int wOff,
										  double[] ps, int psOff, double[] dewte, int dewteOff, int nmat, double[] wcm, int wcmOff,
										  double[] twc, int twcOff, double[] twca, int twcaOff) {
		return known(ctx);
	}

	public static int wufiGetTransport(int ctx, int n, DoubleBuffer ft, DoubleBuffer fd, DoubleBuffer fk) {
		return known(ctx);
	}

	public static int wufiGetTransport(int ctx, int n, double[] ft, int ftOff, double[] fd, int fdOff, double[] fk, int fkOff) {
		return known(ctx);
	}

	public static int wufiGetSurfaceCoeff(int ctx, DoubleBuffer alfaw, DoubleBuffer betaw, DoubleBuffer alfae, DoubleBuffer betae) {
		return known(ctx);
	}

	public static int wufiGetSurfaceCoeff(int ctx, double[] alfaw, int alfawOff, double[] betaw, int betawOff, double[] alfae,
										  int alfaeOff, double[] betae, int betaeOff) {
		return known(ctx);
	}

	public static int wufiGetSourceQuantity(int ctx, int isource, int n, DoubleBuffer qdq, DoubleBuffer qddq, DoubleBuffer qh,
											DoubleBuffer qm) {
		return known(ctx);
	}

	public static int wufiGetSourceQuantity(int ctx, int isource, int n, double[] qdq, int qdqOff, double[] qddq, int qddqOff,
											double[] qh, int qhOff, double[] qm, int qmOff) {
		return known(ctx);
	}

	public static int wufiSoriso(int ctx, int imat, double phi, DoubleBuffer w, DoubleBuffer dwdphi) {
		final double[] r = new double[2];
		return put(wufiSoriso(ctx, imat, phi, r, 0, r, 1), r, w, dwdphi);
	}

	/**
	 * Water content w (kg/m³) and its slope dw/dφ at the relative humidity phi (clamped to [0, 1]).
	 * w and dw may be the same array.
	 */
	public static int wufiSoriso(int ctx, int imat, double phi, double[] w, int wOff, double[] dw, int dwOff) {
		return run(() -> {
			final Ctx c = context(ctx);
			final double[] r = soriso(c, c.material(imat), phi);
			w[wOff] = r[0];
			dw[dwOff] = r[1];
			return OK;
		});
	}

	public static int wufiSorinv(int ctx, int imat, double w, DoubleBuffer phi) {
		final double[] r = new double[1];
		return put(wufiSorinv(ctx, imat, w, r, 0), r, phi);
	}

	/**
	 * Relative humidity at the water content w, by bisection of the moisture storage function.
	 */
	public static int wufiSorinv(int ctx, int imat, double w, double[] phi, int phiOff) {
		return run(() -> {
			final Ctx c = context(ctx);
			final Material m = c.material(imat);
			double lo = 0;
			double hi = 1;
			if (w <= soriso(c, m, lo)[0]) {
				hi = lo;
			} else if (w >= soriso(c, m, hi)[0]) {
				lo = hi;
			}
			for (int i = 0; i < 60 && lo < hi; i++) {
				final double mid = (lo + hi) / 2;
				if (soriso(c, m, mid)[0] < w) {
					lo = mid;
				} else {
					hi = mid;
				}
			}
			phi[phiOff] = (lo + hi) / 2;
			return OK;
		});
	}

	public static int wufiCaldw(int ctx, int imat, double w, DoubleBuffer dw, int idw) {
		final double[] r = new double[1];
		return put(wufiCaldw(ctx, imat, w, r, 0, idw), r, dw);
	}

	/**
	 * Liquid transport coefficient (m²/s) at the water content w, for suction when je is set, else for redistribution.
	 */
	public static int wufiCaldw(int ctx, int imat, double w, double[] dw, int dwOff, int je) {
		return run(() -> {
			final Ctx c = context(ctx);
			dw[dwOff] = caldw(c, c.material(imat), w, je != 0);
			return OK;
		});
	}

	public static int wufiCallam(int ctx, int imat, double w, double te, DoubleBuffer lam) {
		final double[] r = new double[1];
		return put(wufiCallam(ctx, imat, w, te, r, 0), r, lam);
	}

	/**
	 * Thermal conductivity (W/(m·K)) at the water content w (kg/m³) and the temperature te (°C).
	 */
	public static int wufiCallam(int ctx, int imat, double w, double te, double[] lam, int lamOff) {
		return run(() -> {
			lam[lamOff] = callam(context(ctx).material(imat), w, te);
			return OK;
		});
	}

	public static int wufiCalmu(int ctx, int imat, double phi, DoubleBuffer mu) {
		final double[] r = new double[1];
		return put(wufiCalmu(ctx, imat, phi, r, 0), r, mu);
	}

	/**
	 * Water vapour diffusion resistance factor at the relative humidity phi, interpolated linearly.
	 */
	public static int wufiCalmu(int ctx, int imat, double phi, double[] mu, int muOff) {
		return run(() -> {
			mu[muOff] = interpolate(context(ctx).material(imat), MU, phi);
			return OK;
		});
	}

	public static int wufiCalent(int ctx, int imat, double te, DoubleBuffer h) {
		final double[] r = new double[1];
		return put(wufiCalent(ctx, imat, te, r, 0), r, h);
	}

	/**
	 * Enthalpy at the temperature te, interpolated linearly.
	 */
	public static int wufiCalent(int ctx, int imat, double te, double[] h, int hOff) {
		return run(() -> {
			h[hOff] = interpolate(context(ctx).material(imat), ENTHALPY, te);
			return OK;
		});
	}

	public static int wufiStep(int ctx, double dt, int n, DoubleBuffer te, DoubleBuffer fi, DoubleBuffer w, IntBuffer it,
							   DoubleBuffer resfi, DoubleBuffer reste, IntBuffer flag, Core1dCallBack callback) {
		return known(ctx);
	}

	public static int wufiStep(int ctx, double dt, int n, double[] te, int teOff, double[] fi, int fiOff, double[] w, int wOff,
							   int[] it, int itOff, double[] resfi, int resfiOff, double[] reste, int resteOff, int[] flag,
							   int flagOff, Core1dCallBack callback) {
		return known(ctx);
	}

	public static void setNumThreads(int numThreads) {
		// no simulation, no threads
	}

	public static int getMaxThreads() {
		return 1;
	}

	public static int checkbool(int b, IntBuffer i, IntBuffer btrue, IntBuffer bfalse) {
		return OK;
	}

	public static int checkbool(int b, int[] i, int iOff, int[] btrue, int btrueOff, int[] bfalse, int bfalseOff) {
		return OK;
	}

	/**
	 * Moisture storage function {w, dw/dφ}.
	 * <ul>
	 * <li>TABULATED: linear between the points, from (0, 0) below the first and constant above the last; with ratc2
	 * monotone cubic Hermite (Fritsch-Carlson, with Fritsch-Butland slopes as in PCHIP).</li>
	 * <li>FUNCTION x = {0.8, 1}, y = {w80, wf}: w = wf·(b−1)·φ/(b−φ) with b = 0.8·(wf−w80)/(0.8·wf−w80), through
	 * (0.8, w80) and (1, wf); piecewise linear through (0, 0), (0.8, w80), (1, wf) unless 0 &lt; w80 &lt; 0.8·wf.</li>
	 * <li>FUNCTION without points: the same with wf = 1000·porosity and w80 = wf / 1000.</li>
	 * </ul>
	 */
	private static double[] soriso(Ctx c, Material m, double phi) {
		final double p = Math.min(1, Math.max(0, phi));
		final Fn f = m.function(MOISTURE_STORAGE);
		if (f.mode == TABULATED) {
			final boolean origin = f.x[0] > 0;
			final double[] x = origin ? prepend(f.x) : f.x;
			final double[] y = origin ? prepend(f.y) : f.y;
			return c.smooth ? hermite(x, y, p) : linear(x, y, p);
		}
		if (f.x.length != 0 && f.x.length != 2) {
			throw new Failure(INVALID_INTERPOLATION);
		}
		final double p80 = f.x.length == 0 ? PHI_80 : f.x[0];
		final double wf = f.x.length == 0 ? 1000 * m.por : f.y[1];
		final double w80 = f.x.length == 0 ? DEFAULT_W80_RATIO * wf : f.y[0];
		if (!(p80 > 0 && p80 < 1 && w80 > 0 && w80 < p80 * wf)) {
			return linear(new double[] {0, p80, 1}, new double[] {0, w80, wf}, p);
		}
		final double b = p80 * (wf - w80) / (p80 * wf - w80);
		return new double[] {wf * (b - 1) * p / (b - p), wf * (b - 1) * b / ((b - p) * (b - p))};
	}

	/**
	 * Liquid transport coefficient. FUNCTION y = {A}: Dws = 3.8·(A/wf)²·1000^(w/wf−1), w in [0, wf], with wf from the
	 * moisture storage function at φ = 1; redistribution Dws/10. TABULATED: log-linear between the points.
	 */
	private static double caldw(Ctx c, Material m, double w, boolean suction) {
		final Fn f = m.function(suction ? SUCTION : REDISTRIBUTION);
		if (f.mode == TABULATED) {
			return logLinear(f.x, f.y, w);
		}
		final double wf = soriso(c, m, 1)[0];
		if (!(wf > 0)) {
			throw new Failure(NO_SUCH_FUNCTION);
		}
		final double a = f.parameters(1)[0] / wf;
		final double dws = 3.8 * a * a * Math.pow(1000, Math.min(1, Math.max(0, w / wf)) - 1);
		return suction ? dws : dws / 10;
	}

	/**
	 * Thermal conductivity λ(w, T) = λ(w) + λ(T) − λ(10 °C). FUNCTION y = {λ0, b}: λ(w) = λ0·(1 + b·w/ρ), b in %/M.-%;
	 * λ(T) = λ0 + b·(T − 10), b in W/(m·K²). TABULATED: linear, constant outside the points. If only one of the two
	 * functions is set, it alone.
	 */
	private static double callam(Material m, double w, double te) {
		final Fn fw = m.functions.get(LAMBDA_MOISTURE);
		final Fn ft = m.functions.get(LAMBDA_TEMPERATURE);
		if (fw == null) {
			return lambdaT(m.function(LAMBDA_TEMPERATURE), te);
		}
		final double lw;
		if (fw.mode == TABULATED) {
			lw = linear(fw.x, fw.y, w)[0];
		} else {
			final double[] y = fw.parameters(2);
			lw = y[0] * (1 + (m.rho > 0 ? y[1] * w / m.rho : 0));
		}
		return ft == null ? lw : lw + lambdaT(ft, te) - lambdaT(ft, LAMBDA_REFERENCE_TEMPERATURE);
	}

	private static double lambdaT(Fn f, double te) {
		if (f.mode == TABULATED) {
			return linear(f.x, f.y, te)[0];
		}
		final double[] y = f.parameters(2);
		return y[0] + y[1] * (te - LAMBDA_REFERENCE_TEMPERATURE);
	}

	private static double interpolate(Material m, int type, double v) {
		final Fn f = m.function(type);
		f.parameters(1);
		return linear(f.x, f.y, v)[0];
	}

	/**
	 * {value, slope}, linear between the points and constant outside them.
	 */
	private static double[] linear(double[] x, double[] y, double v) {
		final int n = x.length;
		if (n == 1 || v < x[0] || v > x[n - 1]) {
			return new double[] {v < x[0] ? y[0] : y[n - 1], 0};
		}
		final int i = segment(x, v);
		final double s = secant(x, y, i);
		return new double[] {y[i] + s * (v - x[i]), s};
	}

	/**
	 * {value, slope}, monotone cubic Hermite between the points and constant outside them.
	 */
	private static double[] hermite(double[] x, double[] y, double v) {
		final int n = x.length;
		if (n == 1 || v < x[0] || v > x[n - 1]) {
			return linear(x, y, v);
		}
		final int i = segment(x, v);
		final double h = x[i + 1] - x[i];
		if (!(h > 0)) {
			return linear(x, y, v);
		}
		final double m0 = tangent(x, y, i);
		final double m1 = tangent(x, y, i + 1);
		final double t = (v - x[i]) / h;
		final double t2 = t * t;
		final double t3 = t2 * t;
		final double value = (2 * t3 - 3 * t2 + 1) * y[i] + (t3 - 2 * t2 + t) * h * m0 + (3 * t2 - 2 * t3) * y[i + 1]
				+ (t3 - t2) * h * m1;
		final double slope = 6 * (t2 - t) / h * (y[i] - y[i + 1]) + (3 * t2 - 4 * t + 1) * m0 + (3 * t2 - 2 * t) * m1;
		return new double[] {value, slope};
	}

	/**
	 * Tangent at point k: weighted harmonic mean of the neighbouring secants, 0 at extrema, one-sided at the ends.
	 */
	private static double tangent(double[] x, double[] y, int k) {
		final int n = x.length;
		if (k == 0 || k == n - 1) {
			return secant(x, y, k == 0 ? 0 : n - 2);
		}
		final double h0 = x[k] - x[k - 1];
		final double h1 = x[k + 1] - x[k];
		final double d0 = secant(x, y, k - 1);
		final double d1 = secant(x, y, k);
		return d0 * d1 > 0 ? 3 * (h0 + h1) / ((2 * h1 + h0) / d0 + (h1 + 2 * h0) / d1) : 0;
	}

	/**
	 * Linear in log(y) between positive points, else linear; constant outside the points.
	 */
	private static double logLinear(double[] x, double[] y, double v) {
		final int n = x.length;
		if (n == 1 || v < x[0] || v > x[n - 1]) {
			return linear(x, y, v)[0];
		}
		final int i = segment(x, v);
		final double h = x[i + 1] - x[i];
		if (y[i] > 0 && y[i + 1] > 0 && h > 0) {
			return y[i] * Math.pow(y[i + 1] / y[i], (v - x[i]) / h);
		}
		return linear(x, y, v)[0];
	}

	/**
	 * Index i of the segment [x[i], x[i+1]] holding v, for x[0] ≤ v ≤ x[n−1] and n ≥ 2.
	 */
	private static int segment(double[] x, double v) {
		int i = 0;
		while (i < x.length - 2 && x[i + 1] <= v) {
			i++;
		}
		return i;
	}

	private static double secant(double[] x, double[] y, int i) {
		final double h = x[i + 1] - x[i];
		return h > 0 ? (y[i + 1] - y[i]) / h : 0;
	}

	private static double[] prepend(double[] a) {
		final double[] r = new double[a.length + 1];
		System.arraycopy(a, 0, r, 1, a.length);
		return r;
	}

	private static double[] head(DoubleBuffer b, int n) {
		final double[] a = new double[Math.min(Math.max(n, 0), b.limit())];
		Arrays.setAll(a, b::get);
		return a;
	}

	private static int put(int rc, double[] r, DoubleBuffer... out) {
		if (rc == OK) {
			for (int i = 0; i < out.length; i++) {
				out[i].put(0, r[i]);
			}
		}
		return rc;
	}

	private static int smoothSorption(int ctx, int ratc2) {
		return run(() -> {
			context(ctx).smooth = ratc2 != 0;
			return OK;
		});
	}

	private static int known(int ctx) {
		return CONTEXTS.containsKey(ctx) ? OK : NO_SUCH_INSTANCE;
	}

	private static Ctx context(int ctx) {
		final Ctx c = CONTEXTS.get(ctx);
		if (c == null) {
			throw new Failure(NO_SUCH_INSTANCE);
		}
		return c;
	}

	private static int run(IntSupplier call) {
		try {
			return call.getAsInt();
		} catch (Failure f) {
			return f.code;
		}
	}

	private static final class Ctx {
		private final Map<Integer, Material> materials = new HashMap<>();
		private double[] grid;
		private int[] layers;
		private boolean smooth;

		private Material material(int imat) {
			final Material m = materials.get(imat);
			if (m == null) {
				throw new Failure(NO_SUCH_MATERIAL);
			}
			return m;
		}
	}

	private static final class Material {
		private final double rho;
		private final double por;
		private final Map<Integer, Fn> functions = new HashMap<>();

		private Material(double rho, double por) {
			this.rho = rho;
			this.por = por;
		}

		private Fn function(int type) {
			final Fn f = functions.get(type);
			if (f == null) {
				throw new Failure(NO_SUCH_FUNCTION);
			}
			return f;
		}
	}

	private record Fn(int mode, double[] x, double[] y) {
		/**
		 * @return y, if it holds at least n parameters
		 */
		private double[] parameters(int n) {
			if (y.length < n) {
				throw new Failure(INVALID_INTERPOLATION);
			}
			return y;
		}
	}

	/**
	 * Ends a call with a status code.
	 */
	private static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		private final int code;

		private Failure(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}
}
