/*
 * Holds -1 both as a Double and in String form, for shared use.
 */
package de.syvalio.db.util;

public class Constants {

	public static final Double DEFAULT_EMPTY_DOUBLE = -1d;
	public static final String DEFAULT_EMPTY_VALUE = "-1";

}
