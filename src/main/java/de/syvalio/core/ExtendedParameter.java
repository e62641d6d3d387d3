package de.syvalio.core;

public final class ExtendedParameter {
	private ExtendedParameter() {
		// This class is only used to define parameters for the core
	}

	/**
	 * Type used to compute the residues.
	 */
	public enum Residues {
		/**
		 * maximum residual
		 */
		SCALED_MAXIMUM_NORM(1),

		/**
		 * maximum residual
		 */
		RELATIVE_DIFFERENCE(2),

		/**
		 * sum of relative residuals
		 */
		RELATIVE_ERROR_SUM(3);

		/**
		 * Mode numbers start at 1 and are what the core receives. Do not pass ordinal(), which
		 * starts at 0.
		 */
		private final int mode;

		Residues(int mode) {
			this.mode = mode;
		}

		public int mode() {
			return mode;
		}
	}

	/**
	 * Formulation used for the diffusive part.
	 */
	public enum DiffusivePart {
		/**
		 * old default formulation
		 */
		DEFAULT(1),
		/**
		 * symmetric formulation with saturation water content as reference value
		 */
		SYMMETRIC(2),
		/**
		 * same as SYMMETRIC, but in drying cases new degree of freedom for diffusive
		 * part and new iteration
		 */
		SYMMETRIC_NEGATIVE(3),
		/**
		 * same as SYMMETRIC, but reference value is synchronized to actual water
		 * content
		 */
		SYMMETRIC_P(4);

		/**
		 * Same rule as Residues: mode() starts at 1 and differs from ordinal().
		 */
		private final int mode;

		DiffusivePart(int mode) {
			this.mode = mode;
		}

		public int mode() {
			return mode;
		}
	}
}
