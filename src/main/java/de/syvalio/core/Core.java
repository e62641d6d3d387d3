package de.syvalio.core;

import ext.Core1d;
import ext.Core1dCallBack;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Static methods pass straight through to Core1d. Instance methods return an int status code that
 * ReturnCode.of or check() turns into a named code.
 */
public interface Core {
	static void setNumThreads(int numThreads) {
		Core1d.setNumThreads(numThreads);
	}

	static int getMaxThreads() {
		return Core1d.getMaxThreads();
	}

	static int checkbool(int b, IntBuffer i, IntBuffer btrue, IntBuffer bfalse) {
		return Core1d.checkbool(b, i, btrue, bfalse);
	}

	static int checkbool(int b, int[] i, int i_offset, int[] btrue, int btrue_offset, int[] bfalse, int bfalse_offset) {
		return Core1d.checkbool(b, i, i_offset, btrue, btrue_offset, bfalse, bfalse_offset);
	}

	int wufiSetGrid(int nim, DoubleBuffer grid, double r0, IntBuffer layers);

	int wufiSetGrid(int nim, double[] grid, int gridOffset, double r0, int[] layers, int layersOffset);

	int wufiSetMaterial(int imat, double density, double porosity, double heatCapacity, boolean nofi);

	int wufiSetMaterialFunction(int imat, MaterialFunction.Type itype, MaterialFunction.Mode mode, int n, DoubleBuffer x, DoubleBuffer y);

	int wufiSetMaterialFunction(int imat, MaterialFunction.Type itype, MaterialFunction.Mode mode, int n, double[] x, int xOffset, double[] y, int yOffset);

	/**
	 * Offsets of 0 mean x and y are read from the start of each array.
	 */
	default int wufiSetMaterialFunction(int imat, MaterialFunction.Type itype, MaterialFunction.Mode mode, int n, double[] x, double[] y) {
		return wufiSetMaterialFunction(imat, itype, mode, n, x, 0, y, 0);
	}

	int wufiSetParameter(boolean lcalte, boolean lcalfi, boolean lcaldw, boolean lhiac, boolean lconv, boolean lhiconv, boolean lrv0, boolean lrs0, boolean lats, int atn, int atm);

	int wufiSetParameter1(boolean lcalte, boolean lcalfi, boolean lcaldw, boolean lhiac, boolean lconv, boolean lhiconv, boolean lrv0, boolean lrvt0, boolean lrs0, boolean lats, int atn, int atm);

	// noinspection SpellCheckingInspection
	int wufiSetParameterExt(boolean lcalte, boolean lcalfi, boolean lcaldw, boolean lhiac, boolean lconv, boolean lhiconv, boolean lrv0, boolean lrvt0, boolean lrs0, boolean lats, int atn, int atm, int nurf, DoubleBuffer urf, double conver, int it1, int it2, boolean pvt, int resmode, boolean ratc2, double adjdt, boolean limtone, int diffmode, boolean psifree);

	// noinspection SpellCheckingInspection
	int wufiSetParameterExt(boolean lcalte, boolean lcalfi, boolean lcaldw, boolean lhiac, boolean lconv, boolean lhiconv, boolean lrv0, boolean lrvt0, boolean lrs0, boolean lats, int atn, int atm, int nurf, double[] urf, int urfOffset, double conver, int it1, int it2, boolean pvt, ExtendedParameter.Residues residues, boolean ratc2, double adjdt, boolean limtone, ExtendedParameter.DiffusivePart diffusivePart, boolean psizero);

	int wufiSetSurfaceCondition(double press, double alfaw, double sdw, double rabsw, double remisw, double rainw, double alfaradw, boolean lt4w, double alfae, double sde, double rabse, double remise, double raine, double alfarade, boolean lt4e);

	int wufiSetSource(int isource, SourceFunction.Type type, SourceFunction.Model model, SourceFunction.Boundary boundary, double posit, double width, DoubleBuffer values);

	int wufiSetSource(int isource, SourceFunction.Type type, SourceFunction.Model model, SourceFunction.Boundary boundary, double posit, double width, double[] values, int valuesOffset);

	int wufiUpdateSource(int isource, DoubleBuffer values);

	int wufiUpdateSource(int isource, double[] values, int valuesOffset);

	int wufiTransBound(double alfaw, double sdw, double tew, double fiw, double radsw, double radlw, double rainw, double alfae, double sde, double tee, double fie, double radse, double radle, double raine, double press);

	int wufiTransBoundExt(double alfaw, double alfaradw, double sdw, double tew, double fiw, double radsw, double radlw, double rainw, double alfae, double alfarade, double sde, double tee, double fie, double radse, double radle, double raine, double press);

	int wufiGetGrid(int nim, DoubleBuffer grid);

	int wufiGetGrid(int nim, double[] grid, int gridOffset);

	int wufiGetFlux(int n, DoubleBuffer te, DoubleBuffer fi, DoubleBuffer tlflux, DoubleBuffer hflux, DoubleBuffer dfflu, DoubleBuffer kfflu);

	int wufiGetFlux(int n, double[] te, int teOffset, double[] fi, int fiOffset, double[] tlflux, int tlfluxOffset, double[] hflux, int hfluxOffset, double[] dfflu, int dffluOffset, double[] kfflu, int kffluOffset);

	// noinspection SpellCheckingInspection
	int wufiGetIntermediate(int n, DoubleBuffer te, DoubleBuffer fi, DoubleBuffer w, DoubleBuffer ps, DoubleBuffer dewte, int nmat, DoubleBuffer wcm, DoubleBuffer twc, DoubleBuffer twca);

	// noinspection SpellCheckingInspection
	int wufiGetIntermediate(int n, double[] te, int teOffset, double[] fi, int fiOffset, double[] w, int wOffset, double[] ps, int psOffset, double[] dewte, int dewteOffset, int nmat, double[] wcm, int wcmOffset, double[] twc, int twcOffset, double[] twca, int twcaOffset);

	int wufiGetTransport(int n, DoubleBuffer ft, DoubleBuffer fd, DoubleBuffer fk);

	int wufiGetTransport(int n, double[] ft, int ftOffset, double[] fd, int fdOffset, double[] fk, int fkOffset);

	int wufiGetSurfaceCoeff(DoubleBuffer alfaw, DoubleBuffer betaw, DoubleBuffer alfae, DoubleBuffer betae);

	int wufiGetSurfaceCoeff(double[] alfaw, int alfawOffset, double[] betaw, int betawOffset, double[] alfae, int alfaeOffset, double[] betae, int betaeOffset);

	int wufiGetSourceQuantity(int isource, int n, DoubleBuffer qdq, DoubleBuffer qddq, DoubleBuffer qh, DoubleBuffer qm);

	int wufiGetSourceQuantity(int isource, int n, double[] qdq, int qdqOffset, double[] qddq, int qddqOffset, double[] qh, int qhOffset, double[] qm, int qmOffset);

	int wufiSoriso(int imat, double fi, DoubleBuffer w, DoubleBuffer dwdfi);

	int wufiSoriso(int imat, double fi, double[] w, int wOffset, double[] dwdfi, int dwdfiOffset);

	/**
	 * The no-op handler discards the status code, so a failed call cannot be told apart from a
	 * real result of 0.
	 */
	default double wufiSoriso(int imat, double fi) {
		return wufiSoriso(imat, fi, i -> {});
	}

	/**
	 * The errorHandler receives the raw status code. The returned value is whatever sits in
	 * val[0], which starts at 0, so it is returned even when the code signals failure.
	 */
	default double wufiSoriso(int imat, double fi, Consumer<Integer> errorHandler) {
		final double[] val = {0, 0};
		// One two-slot array serves both outputs: w goes to index 0 and dwdfi to index 1. Only w
		// is returned, so the derivative is dropped.
		errorHandler.accept(wufiSoriso(imat, fi, val, 0, val, 1));
		return val[0];
	}

	int wufiSorinv(int imat, double w, DoubleBuffer result);

	int wufiSorinv(int imat, double w, double[] result, int resultOffset);

	int wufiCaldw(int imat, double w, DoubleBuffer result, int idw);

	int wufiCaldw(int imat, double w, double[] result, int resultOffset, boolean suc);

	/**
	 * val starts at 0, and that value comes back unless the call writes a result. Check the code
	 * passed to errorHandler.
	 */
	default double wufiCaldw(int imat, double w, boolean suc, Consumer<Integer> errorHandler) {
		final double[] val = {0};
		errorHandler.accept(wufiCaldw(imat, w, val, 0, suc));
		return val[0];
	}

	int wufiCallam(int imat, double w, double te, DoubleBuffer result);

	int wufiCallam(int imat, double w, double te, double[] result, int resultOffset);

	/**
	 * Same pattern as wufiCaldw: one output slot, status code handed to errorHandler, val[0]
	 * returned regardless.
	 */
	default double wufiCallam(int imat, double w, double te, Consumer<Integer> errorHandler) {
		final double[] val = {0};
		errorHandler.accept(wufiCallam(imat, w, te, val, 0));
		return val[0];
	}

	int wufiCalmu(int imat, double fi, DoubleBuffer result);

	int wufiCalmu(int imat, double fi, double[] result, int resultOffset);

	int wufiCalent(int imat, double w, DoubleBuffer result);

	int wufiCalent(int imat, double w, double[] result, int resultOffset);

	int wufiStep(double dt, int n, DoubleBuffer te, DoubleBuffer fi, DoubleBuffer w, IntBuffer it, DoubleBuffer resfi, DoubleBuffer reste, IntBuffer flag, Core1dCallBack callback);

	int wufiStep(double dt, int n, double[] te, int teOffset, double[] fi, int fiOffset, double[] w, int wOffset, int[] it, int itOffset, double[] resfi, int resfiOffset, double[] reste, int resteOffset, int[] flag, int flagOffset, Core1dCallBack callback);

	/**
	 * name() has the same signature as Enum.name(), so ReturnCode satisfies it without an
	 * override.
	 */
	interface IReturnCode {
		int value();

		String name();
	}

	/**
	 * Codes are 0 for success and negative otherwise. The gap from -14 to -19 has no constant, so
	 * those values map to Unknown.
	 */
	enum ReturnCode implements IReturnCode {
		/**
		 * If the execution of the function was successful.
		 */
		SUCCESS(0),
		/**
		 * Instance doesn't exist.
		 */
		NO_SUCH_INSTANCE(-1),
		/**
		 * Default material doesn't exist.
		 */
		NO_SUCH_MATERIAL(-2),
		/**
		 * Slice doesn't exist.
		 */
		NO_SUCH_FUNCTION(-3),
		/**
		 * No default material callback.
		 */
		NO_MAT_CB(-4),
		/**
		 * No default material function callback.
		 */
		NO_MAT_FUN_CB(-5),
		/**
		 * One or more indexes are too big or too small.
		 */
		INDEX_ERROR(-6),
		/**
		 * One or more values for a slice that needs to have a unique value for each node were not provided.
		 */
		INCOMPLETE(-7),
		/**
		 * The requested source type doesn't exist. Check whether the indexes match the
		 * numbers of <code>SourceFunction.Type</code>.
		 */
		NO_SUCH_TYPE(-8),
		/**
		 * The requested source function doesn't exist. Check if a source was previously
		 * added or if the indexes match the numbers of <code>SourceFunction.Type</code>.
		 */
		NO_SUCH_SOURCE(-9),
		/**
		 * Currently because of poor interpolation the function is only defined for few values of inp.
		 */
		INVALID_INTERPOLATION(-10),
		/**
		 * GPU memory is exhausted (Only for GPU).
		 */
		OUT_OF_MEMORY(-11),
		/**
		 * One or more layers were not assigned a function value for a special slice.
		 */
		TOO_LITTLE_ENTRIES(-12),
		/**
		 * A source function was previously added for this special source type.
		 */
		ALREADY_DEFINED(-13),
		/**
		 * Could not calculate the solution within max iterations.
		 */
		DIVERGED(-20);
		private final int value;

		ReturnCode(int value) {
			this.value = value;
		}

		@Override
		public int value() {
			return value;
		}

		/**
		 * Get the Enum matching the error code.
		 *
		 * @param errorCode Java core error code
		 * @return Enum matching the error code,
		 * or an internal Enum not present in the C-interface if the error code
		 * is unknown.
		 */
		public static IReturnCode of(int errorCode) {
			// Linear scan over the constants. An unknown code yields a new Unknown on every call,
			// so compare results by value(), never by identity.
			return Arrays.stream(values())
					.filter(returnCode -> returnCode.value == errorCode)
					.map(returnCode -> (IReturnCode) returnCode)
					.findFirst()
					.orElseGet(() -> new Unknown(errorCode));
		}

		/**
		 * Keeps the raw code so value() still reports it, while name() is always "UNKNOWN".
		 */
		private static class Unknown implements IReturnCode {
			private final int value;

			Unknown(int value) {
				this.value = value;
			}

			@Override
			public int value() {
				return value;
			}

			@Override
			public String name() {
				return "UNKNOWN";
			}
		}
	}

	/**
	 * @param errorCode the error code returned by a core call.
	 * @return the error code description
	 */
	static String check(int errorCode) {
		// For example, check(-6) gives "INDEX_ERROR", and check(-15) gives "UNKNOWN".
		return ReturnCode.of(errorCode).name();
	}

	static int b2i(boolean bool) {
		// true maps to -1, not 1, so a receiver that tests for 1 would read true as false.
		return bool ? -1 : 0;
	}
}
