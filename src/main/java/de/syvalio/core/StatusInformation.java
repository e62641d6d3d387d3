package de.syvalio.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Non-zero flags are distinct powers of two, so any set of them sums to a unique int and can be
 * decoded again.
 */
public enum StatusInformation {
	/**
	 * The simulation was successful
	 */
	CONVERGENT_SOLUTION(0),
	/**
	 * On at least one cell the surface moisture is higher than the rain receptive
	 * moisture of its surface material. So more rain water entered the material
	 * than was set by the user.
	 */
	RAIN_RECEPTIVE_ERROR(1),
	/**
	 * The solver did not converge within the maximum number of iterations,
	 * specified by the user.
	 */
	CONVERGENCE_ERROR(2),
	/**
	 * The solver does not converge and the residual is increasing rapidly. This
	 * code is returned to stop the calculation as a result. The time step width was
	 * set too large.
	 */
	DIVERGENCE(4);

	private final int flag;

	StatusInformation(int flag) {
		this.flag = flag;
	}

	public int flag() {
		return flag;
	}

	/**
	 * Get the maximum status code = sum of the error code flags
	 *
	 * @return the maximum status code
	 */
	public static int maxErrorCode() {
		return Helper.MAX_ERROR_CODE;
	}

	/**
	 * Generate a single integer flag code, representing the complete set of
	 * flags that constitute the <code>EnumSet</code>.
	 *
	 * @param information the error codes that should be collected to a single
	 *                       int.
	 * @return the single integer flag code for the given error codes.
	 */
	public static int toInt(Iterable<StatusInformation> information) {
		// Sums the flags, so duplicates from a non-set Iterable count twice. For example,
		// CONVERGENCE_ERROR twice gives 4, which decodes as DIVERGENCE. An empty input gives 0.
		int ret = CONVERGENT_SOLUTION.flag;
		for (StatusInformation status : information) {
			ret += status.flag;
		}
		return ret;
	}

	/**
	 * Generate a single integer flag code, representing the complete set of
	 * flags that constitute the <code>EnumSet</code>.
	 *
	 * @param first the first error code that should be collected to a single
	 *              int.
	 * @param rest  the rest of the error codes that should be collected to a
	 *              single int.
	 * @return the single integer flag code for the given error codes.
	 */
	public static int toInt(StatusInformation first, StatusInformation... rest) {
		int ret = first.flag;
		for (StatusInformation status : rest) {
			ret += status.flag;
		}
		return ret;
	}

	/**
	 * Get the Enums matching the error code
	 *
	 * @param flag error code
	 * @return the Enums matching the error code
	 */
	public static EnumSet<StatusInformation> of(int flag) {
		// Only 0 yields CONVERGENT_SOLUTION. A non-zero flag never includes it.
		if (flag == CONVERGENT_SOLUTION.flag) {
			return EnumSet.of(CONVERGENT_SOLUTION);
		}
		EnumSet<StatusInformation> ret = EnumSet.noneOf(StatusInformation.class);
		// Greedy decode from the largest flag. For example, 6 gives DIVERGENCE (4), then 2 is left
		// for CONVERGENCE_ERROR. Values above maxErrorCode() are not rejected: 9 gives all three.
		// A negative value gives an empty set.
		for (StatusInformation status : Helper.ERROR_CODES_REVERSED) {
			if (flag >= status.flag) {
				ret.add(status);
				flag = flag - status.flag;
			}
		}
		return ret;
	}

	private static final class Helper {
		private static final List<StatusInformation> ERROR_CODES_REVERSED;
		private static final int MAX_ERROR_CODE;

		static {
			EnumSet<StatusInformation> codes = EnumSet.allOf(StatusInformation.class);
			codes.remove(StatusInformation.CONVERGENT_SOLUTION);
			List<StatusInformation> errorCodes = new ArrayList<>(codes);
			// EnumSet iterates in declaration order, which here is ascending by flag. Reversing it
			// gives the descending order that of() needs. A new constant must keep flags
			// ascending.
			Collections.reverse(errorCodes);
			ERROR_CODES_REVERSED = errorCodes;
			// 0 + 1 + 2 + 4 = 7.
			MAX_ERROR_CODE = Arrays.stream(StatusInformation.values())
					.mapToInt(StatusInformation::flag)
					.sum();
		}
	}
}
