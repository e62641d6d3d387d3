package de.syvalio.core;

public final class SourceFunction {
	private SourceFunction() {
		// This class is only used to define parameters for the core
	}

	/**
	 * Ids start at 0, unlike the modes in ExtendedParameter. NO_SUCH_TYPE refers to these numbers.
	 */
	public enum Type {
		HEAT(0), MOISTURE(1), AIR_CHANGE(2);
		private final int id;

		Type(int id) {
			this.id = id;
		}

		public int id() {
			return id;
		}
	}

	public enum Model {
		STANDARD(0),
		/**
		 * Introduces time dependent surface coefficients for moisture. Sets the source term at the boundary equal to the
		 * moisture difference between boundary and the first cell, if the standard diffusive boundary fluxes only cover
		 * a fraction of the moisture transport. Otherwise the source term is zero.
		 */
		INFILTRATION_IBP(1);

		private final int id;

		Model(int id) {
			this.id = id;
		}

		public int id() {
			return id;
		}
	}

	/**
	 * NONE is 0. LEFT and RIGHT swap sides between moisture and the other types, as noted below.
	 */
	public enum Boundary {
		NONE(0),
		/**
		 * For heat and airChange: negative side, for moisture positive side
		 */
		LEFT(1),
		/**
		 * For heat and airChange: positive side, for moisture negative side
		 */
		RIGHT(2);

		private final int id;

		Boundary(int id) {
			this.id = id;
		}

		public int id() {
			return id;
		}
	}
}
