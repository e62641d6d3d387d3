/*
 * Labels a chart axis whose data are logarithms: each tick value v is shown as 10^v, and parsing a
 * label gives back its logarithm.
 */
package de.syvalio.db.util;

import de.syvalio.gui.translation.format.DecimalScientificFormat;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

import org.jfree.chart.axis.NumberAxis;

/**
 * A number axis for values that are plotted as their logarithm: the tick v is labelled with the value 10^v.
 */
public class WufiNumberAxis extends NumberAxis {

	private static final long serialVersionUID = -3417346924571290637L;

	public WufiNumberAxis(final String label) {
		super(label);
		setNumberFormatOverride(new PowerOfTenFormat());
	}

	private static final class PowerOfTenFormat extends NumberFormat {

		private static final long serialVersionUID = 6113927153585618434L;

		private final NumberFormat format = new DecimalScientificFormat(3);

		@Override
		public StringBuffer format(final double number, final StringBuffer toAppendTo, final FieldPosition pos) {
			// Example: tick 2 gets the label for 100 and tick -1 the label for 0.1; the text
			// itself comes from DecimalScientificFormat.
			return toAppendTo.append(format.format(Math.pow(10, number)));
		}

		@Override
		public StringBuffer format(final long number, final StringBuffer toAppendTo, final FieldPosition pos) {
			return format((double) number, toAppendTo, pos);
		}

		@Override
		public Number parse(final String source, final ParsePosition parsePosition) {
			final Number number = format.parse(source, parsePosition);
			// Parsing reverses the formatting, so the label 100 gives 2; a text the format cannot
			// read gives null.
			return number == null ? null : Math.log10(number.doubleValue());
		}
	}
}
