package de.syvalio.core;

public final class MaterialFunction {
	private MaterialFunction() {
		// This class is only used to define parameters for the core
	}

	/**
	 * The hygrothermal material functions. The ids are the function ids of
	 * <code>de.syvalio.db.global.HygrothermalFunction</code>.
	 */
	public enum Type {
		/**
		 * Water content over relative humidity.
		 */
		MOISTURE_STORAGE(1),
		/**
		 * Liquid transport coefficient for suction over water content.
		 */
		LIQUID_TRANSPORT_COEFFICIENT_SUCTION(2),
		/**
		 * Liquid transport coefficient for redistribution over water content.
		 */
		LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION(3),
		/**
		 * Thermal conductivity over water content.
		 */
		THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT(4),
		/**
		 * Water vapour diffusion resistance factor over relative humidity.
		 */
		WATER_VAPOUR_DIFFUSION_RESISTANCE_FACTOR(5),
		/**
		 * Thermal conductivity over temperature.
		 */
		THERMAL_CONDUCTIVITY_TEMPERATURE_DEPENDENT(6),
		/**
		 * Enthalpy over temperature.
		 */
		ENTHALPY(7);

		private final int id;

		Type(int id) {
			this.id = id;
		}

		public int id() {
			return id;
		}
	}

	/**
	 * How the core reads the points of a material function.
	 */
	public enum Mode {
		/**
		 * The points are parameters of an approximation, e.g. (0.8, w80) and (1, wf) for the moisture storage
		 * function, or none for a default function.
		 */
		FUNCTION(0),
		/**
		 * The points are a table that is interpolated.
		 */
		TABULATED(1);

		private final int id;

		Mode(int id) {
			this.id = id;
		}

		public int id() {
			return id;
		}
	}
}
