package de.syvalio.gui.translation.format;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Formats numbers rounded to a number of significant digits, with '.' as decimal mark and no grouping. Values below
 * 10<sup>-3</sup> or from 10<sup>7</sup> on (after rounding) are written in E notation with a capital E, like
 * {@link Double#toString(double)}: "1.5E-10". Trailing zeros are dropped. Parsing takes '.' or ',' as decimal mark and
 * an optional exponent: "1.0E-4", "0,5", "2e3".
 */
public class DecimalScientificFormat extends NumberFormat {

    private static final long serialVersionUID = 1L;

    private static final int DEFAULT_SIGNIFICANT_DIGITS = 6;
    private static final int MIN_SIGNIFICANT_DIGITS = 3;
    private static final int MIN_PLAIN_EXPONENT = -3;
    private static final int MAX_PLAIN_EXPONENT = 6;

    private final int significantDigits;
    private final int exponentDigits;
    private final boolean scientific;

    /**
     * A format with 6 significant digits.
     */
    public DecimalScientificFormat() {
        this(DEFAULT_SIGNIFICANT_DIGITS);
    }

    /**
     * @param significantDigits the maximum number of significant digits
     */
    public DecimalScientificFormat(final int significantDigits) {
        this(significantDigits, 1);
    }

    /**
     * @param significantDigits the maximum number of significant digits
     * @param exponentDigits    the minimum number of digits of an exponent, padded with zeros: 2 gives "1.5E-07"
     */
    public DecimalScientificFormat(final int significantDigits, final int exponentDigits) {
        this(significantDigits, exponentDigits, true);
    }

    /**
     * A format with 6 significant digits.
     *
     * @param scientific whether very small and large values are written in E notation; if false, always plain decimals
     */
    public DecimalScientificFormat(final boolean scientific) {
        this(DEFAULT_SIGNIFICANT_DIGITS, 1, scientific);
    }

    private DecimalScientificFormat(final int significantDigits, final int exponentDigits, final boolean scientific) {
        if (significantDigits < 1) {
            throw new IllegalArgumentException("significant digits must be positive: " + significantDigits);
        }
        this.significantDigits = significantDigits;
        this.exponentDigits = exponentDigits;
        this.scientific = scientific;
        setGroupingUsed(false);
    }

    /**
     * Counts the significant digits of a number written as text, so that a converted value can be written with the
     * same precision: "0.0588" has 3, "1.5E-10" has 2, "250" has 3. The result is at least 3, so that a short value
     * such as "8" keeps a useful precision when converted.
     *
     * @param value the number as text, '.' or ',' as decimal mark
     * @return the number of significant digits, at least 3
     */
    public static int getNumberOfSignificantDigits(@Nullable final String value) {
        if (value == null) {
            return MIN_SIGNIFICANT_DIGITS;
        }
        int count = 0;
        boolean leading = true;
        for (final char c : value.trim().toCharArray()) {
            if (c == 'E' || c == 'e') {
                break;
            }
            if (c >= '1' && c <= '9' || c == '0' && !leading) {
                leading = false;
                count++;
            }
        }
        return Math.max(count, MIN_SIGNIFICANT_DIGITS);
    }

    @Override
    public StringBuffer format(final double number, @NotNull final StringBuffer toAppendTo,
            @NotNull final FieldPosition pos) {
        if (!Double.isFinite(number)) {
            return toAppendTo.append(number);
        }
        return format(new BigDecimal(Double.toString(number)), toAppendTo);
    }

    @Override
    public StringBuffer format(final long number, @NotNull final StringBuffer toAppendTo,
            @NotNull final FieldPosition pos) {
        return format(BigDecimal.valueOf(number), toAppendTo);
    }

    private StringBuffer format(@NotNull final BigDecimal number, @NotNull final StringBuffer toAppendTo) {
        if (number.signum() == 0) {
            return toAppendTo.append('0');
        }
        final BigDecimal rounded = number.round(new MathContext(significantDigits, RoundingMode.HALF_UP))
                .stripTrailingZeros();
        final int exponent = rounded.precision() - rounded.scale() - 1;
        if (!scientific || exponent >= MIN_PLAIN_EXPONENT && exponent <= MAX_PLAIN_EXPONENT) {
            return toAppendTo.append(rounded.toPlainString());
        }
        String mantissa = rounded.movePointLeft(exponent).toPlainString();
        if (mantissa.indexOf('.') < 0) {
            mantissa += ".0";
        }
        final StringBuilder digits = new StringBuilder(Integer.toString(Math.abs(exponent)));
        while (digits.length() < exponentDigits) {
            digits.insert(0, '0');
        }
        return toAppendTo.append(mantissa).append('E').append(exponent < 0 ? "-" : "").append(digits);
    }

    /**
     * Reads a number from {@code pos} on: optional sign, digits with '.' or ',' as decimal mark, optional exponent with
     * 'E' or 'e'; also "Infinity" and "NaN" as {@link #format} writes them.
     *
     * @return the number as a Double, or null (with the error index set) if there is none
     */
    @Override
    @Nullable
    public Number parse(@NotNull final String source, @NotNull final ParsePosition pos) {
        final int start = pos.getIndex();
        int i = start;
        if (i < source.length() && (source.charAt(i) == '-' || source.charAt(i) == '+')) {
            i++;
        }
        for (final String word : new String[] {"Infinity", "NaN"}) {
            if (source.startsWith(word, i)) {
                pos.setIndex(i + word.length());
                return Double.valueOf(source.substring(start, i + word.length()));
            }
        }
        final int integerEnd = skipDigits(source, i);
        int end = integerEnd;
        if (end < source.length() && (source.charAt(end) == '.' || source.charAt(end) == ',')) {
            end = skipDigits(source, end + 1);
        }
        if (end == i || end == i + 1 && integerEnd == i) {
            pos.setErrorIndex(start);
            return null;
        }
        if (end < source.length() && (source.charAt(end) == 'E' || source.charAt(end) == 'e')) {
            int exponentStart = end + 1;
            if (exponentStart < source.length()
                    && (source.charAt(exponentStart) == '-' || source.charAt(exponentStart) == '+')) {
                exponentStart++;
            }
            final int exponentEnd = skipDigits(source, exponentStart);
            if (exponentEnd > exponentStart) {
                end = exponentEnd;
            }
        }
        pos.setIndex(end);
        return Double.valueOf(source.substring(start, end).replace(',', '.'));
    }

    private static int skipDigits(@NotNull final String source, final int from) {
        int i = from;
        while (i < source.length() && source.charAt(i) >= '0' && source.charAt(i) <= '9') {
            i++;
        }
        return i;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!super.equals(o)) {
            return false;
        }
        final DecimalScientificFormat that = (DecimalScientificFormat) o;
        return significantDigits == that.significantDigits && exponentDigits == that.exponentDigits
                && scientific == that.scientific;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + significantDigits;
    }
}
