package de.syvalio.core;

import ext.Core1d;
import ext.Core1dCallBack;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.function.Consumer;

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

	int wufiSetGrid(int instance, DoubleBuffer grid, double width, IntBuffer layers);

	int wufiSetGrid(int instance, double[] grid, int gridOffset, double width, int[] layers, int layersOffset);

	int wufiSetMaterial(int imat, double density, double porosity, double heatCapacity, boolean hygric);

	int wufiSetMaterialFunction(int imat, MaterialFunction.Type itype, MaterialFunction.Mode mode, int n, DoubleBuffer x, DoubleBuffer y);

	int wufiSetMaterialFunction(int imat, MaterialFunction.Type itype, MaterialFunction.Mode mode, int n, double[] x, int xOffset, double[] y, int yOffset);

	default int wufiSetMaterialFunction(int imat, MaterialFunction.Type itype, MaterialFunction.Mode mode, int n, double[] x, double[] y) {
		return wufiSetMaterialFunction(imat, itype, mode, n, x, 0, y, 0);
	}

	int wufiSetParameter(boolean heat, boolean moisture, boolean airChange, boolean rain, boolean sourceTerm, boolean vapour, boolean liquid, boolean surface, boolean hysteresis, int iterations, int steps);

	int wufiSetParameter1(boolean heat, boolean moisture, boolean airChange, boolean rain, boolean sourceTerm, boolean vapour, boolean liquid, boolean surface, boolean hysteresis, boolean extended, int iterations, int steps);

	// noinspection SpellCheckingInspection
	int wufiSetParameterExt(boolean heat, boolean moisture, boolean airChange, boolean rain, boolean sourceTerm, boolean vapour, boolean liquid, boolean surface, boolean hysteresis, boolean extended, int iterations, int steps, int method, DoubleBuffer tolerances, double tolerance, int residualsIndex, int diffusiveIndex, boolean flagA, int countA, boolean flagB, double valueB, boolean flagC, int countC, boolean flagD);

	// noinspection SpellCheckingInspection
	int wufiSetParameterExt(boolean heat, boolean moisture, boolean airChange, boolean rain, boolean sourceTerm, boolean vapour, boolean liquid, boolean surface, boolean hysteresis, boolean extended, int iterations, int steps, int method, double[] tolerances, int tolerancesOffset, double tolerance, int residualsIndex, int diffusiveIndex, boolean flagA, ExtendedParameter.Residues residues, boolean flagB, double valueB, boolean flagC, ExtendedParameter.DiffusivePart diffusivePart, boolean flagD);

	int wufiSetSurfaceCondition(double heatCoeffA, double heatCoeffB, double heatCoeffC, double vapourCoeffA, double vapourCoeffB, double vapourCoeffC, double radiation, boolean flagA, double lengthA, double lengthB, double lengthC, double lengthD, double lengthE, double lengthF, boolean flagB);

	int wufiSetSource(int imat, SourceFunction.Type type, SourceFunction.Model model, SourceFunction.Boundary boundary, double start, double end, DoubleBuffer values);

	int wufiSetSource(int imat, SourceFunction.Type type, SourceFunction.Model model, SourceFunction.Boundary boundary, double start, double end, double[] values, int valuesOffset);

	int wufiUpdateSource(int imat, DoubleBuffer values);

	int wufiUpdateSource(int imat, double[] values, int valuesOffset);

	int wufiTransBound(double a, double b, double c, double d, double e, double f, double g, double h, double i, double j, double k, double l, double m, double n, double o);

	int wufiTransBoundExt(double a, double b, double c, double d, double e, double f, double g, double h, double i, double j, double k, double l, double m, double n, double o, double p, double q);

	int wufiGetGrid(int instance, DoubleBuffer grid);

	int wufiGetGrid(int instance, double[] grid, int gridOffset);

	int wufiGetFlux(int instance, DoubleBuffer fluxA, DoubleBuffer fluxB, DoubleBuffer fluxC, DoubleBuffer fluxD, DoubleBuffer fluxE, DoubleBuffer fluxF);

	int wufiGetFlux(int instance, double[] fluxA, int fluxAOffset, double[] fluxB, int fluxBOffset, double[] fluxC, int fluxCOffset, double[] fluxD, int fluxDOffset, double[] fluxE, int fluxEOffset, double[] fluxF, int fluxFOffset);

	// noinspection SpellCheckingInspection
	int wufiGetIntermediate(int instance, DoubleBuffer valueA, DoubleBuffer valueB, DoubleBuffer valueC, DoubleBuffer valueD, DoubleBuffer valueE, int index, DoubleBuffer valueF, DoubleBuffer valueG, DoubleBuffer valueH);

	// noinspection SpellCheckingInspection
	int wufiGetIntermediate(int instance, double[] valueA, int valueAOffset, double[] valueB, int valueBOffset, double[] valueC, int valueCOffset, double[] valueD, int valueDOffset, double[] valueE, int valueEOffset, int index, double[] valueF, int valueFOffset, double[] valueG, int valueGOffset, double[] valueH, int valueHOffset);

	int wufiGetTransport(int instance, DoubleBuffer transportA, DoubleBuffer transportB, DoubleBuffer transportC);

	int wufiGetTransport(int instance, double[] transportA, int transportAOffset, double[] transportB, int transportBOffset, double[] transportC, int transportCOffset);

	int wufiGetSurfaceCoeff(DoubleBuffer coeffA, DoubleBuffer coeffB, DoubleBuffer coeffC, DoubleBuffer coeffD);

	int wufiGetSurfaceCoeff(double[] coeffA, int coeffAOffset, double[] coeffB, int coeffBOffset, double[] coeffC, int coeffCOffset, double[] coeffD, int coeffDOffset);

	int wufiGetSourceQuantity(int instance, int index, DoubleBuffer quantityA, DoubleBuffer quantityB, DoubleBuffer quantityC, DoubleBuffer quantityD);

	int wufiGetSourceQuantity(int instance, int index, double[] quantityA, int quantityAOffset, double[] quantityB, int quantityBOffset, double[] quantityC, int quantityCOffset, double[] quantityD, int quantityDOffset);

	int wufiSoriso(int imat, double fi, DoubleBuffer a, DoubleBuffer b);

	int wufiSoriso(int imat, double fi, double[] a, int aOffset, double[] b, int bOffset);

	default double wufiSoriso(int imat, double fi) {
		return wufiSoriso(imat, fi, i -> {});
	}

	default double wufiSoriso(int imat, double fi, Consumer<Integer> errorHandler) {
		final double[] val = {0, 0};
		errorHandler.accept(wufiSoriso(imat, fi, val, 0, val, 1));
		return val[0];
	}

	int wufiSorinv(int imat, double fi, DoubleBuffer result);

	int wufiSorinv(int imat, double fi, double[] result, int resultOffset);

	int wufiCaldw(int imat, double w, DoubleBuffer result, int resultOffset);

	int wufiCaldw(int imat, double w, double[] result, int resultOffset, boolean suc);

	default double wufiCaldw(int imat, double w, boolean suc, Consumer<Integer> errorHandler) {
		final double[] val = {0};
		errorHandler.accept(wufiCaldw(imat, w, val, 0, suc));
		return val[0];
	}

	int wufiCallam(int imat, double w, double te, DoubleBuffer result);

	int wufiCallam(int imat, double w, double te, double[] result, int resultOffset);

	default double wufiCallam(int imat, double w, double te, Consumer<Integer> errorHandler) {
		final double[] val = {0};
		errorHandler.accept(wufiCallam(imat, w, te, val, 0));
		return val[0];
	}

	int wufiCalmu(int imat, double w, DoubleBuffer result);

	int wufiCalmu(int imat, double w, double[] result, int resultOffset);

	int wufiCalent(int imat, double w, DoubleBuffer result);

	int wufiCalent(int imat, double w, double[] result, int resultOffset);

	int wufiStep(double timeStep, int steps, DoubleBuffer temperature, DoubleBuffer vapour, DoubleBuffer moisture, IntBuffer status, DoubleBuffer outputA, DoubleBuffer outputB, IntBuffer statusOut, Core1dCallBack callback);

	int wufiStep(double timeStep, int steps, double[] temperature, int temperatureOffset, double[] vapour, int vapourOffset, double[] moisture, int moistureOffset, int[] status, int statusOffset, double[] outputA, int outputAOffset, double[] outputB, int outputBOffset, int[] statusOut, int statusOutOffset, Core1dCallBack callback);

	interface IReturnCode {
		int value();

		String name();
	}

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
			return Arrays.stream(values())
					.filter(errorCodes -> errorCodes.value == errorCode)
					.map(returnCode -> (IReturnCode) returnCode)
					.findFirst()
					.orElseGet(() -> new Unknown(errorCode));
		}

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
		return ReturnCode.of(errorCode).name();
	}

	static int b2i(boolean bool) {
		return bool ? -1 : 0;
	}
}
