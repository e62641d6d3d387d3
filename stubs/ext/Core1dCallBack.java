package ext;

/**
 * Replaces the callback interface of the native hygrothermal calculation core (see {@link Core1d}). It is only passed
 * through to {@link Core1d#wufiStep}, which the replacement does not run, so it is never called.
 */
@FunctionalInterface
public interface Core1dCallBack {
	/**
	 * @param step the time step just calculated
	 * @param time the simulated time
	 * @return 0 to go on, anything else to stop
	 */
	int onStep(int step, double time);
}
