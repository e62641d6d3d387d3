package de.syvalio.unit.helper;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.gui.translation.Translator;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.NumberFormat;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the value classes: holds a number with the unit system it was given in and converts it on request. The
 * quantity (symbols, name keys, conversion) comes from a {@link Quantity} the subclass passes in.
 * <p>
 * The empty value is written "-1" (as are null and blank text). It is returned as -1 in every unit system and formatted
 * as "-1". For quantities that cannot be negative, any -1 is empty: the text "-1", "-1.0" (as the database passes it
 * through {@code Double.toString}) and the number -1. For signed quantities ({@link Quantity#signed()}, e.g. the
 * temperature) only the literal text "-1" is empty; "-1.0" and the number -1 are real values and convert, and a real
 * value that would be formatted as "-1" is written "-1.0" so that it is not taken for the empty value when read back.
 *
 * @param <T> the concrete value class
 */
public abstract class GuiUnitValue<T extends GuiUnitValue<T>> implements UnitValue {

    private static final long serialVersionUID = 1L;

    private static final String EMPTY_TEXT = "-1";
    private static final double EMPTY = -1d;
    private static final MathContext EQUALITY_PRECISION = new MathContext(12);

    @NotNull
    private final Quantity quantity;
    /**
     * The value in {@link #system}; null when empty.
     */
    @Nullable
    private Double value;
    @NotNull
    private SystemUnits system;

    /**
     * @param quantity the quantity of the subclass
     * @param value    the value as text, '.' or ',' as decimal mark
     * @param system   the unit system the value is given in
     */
    protected GuiUnitValue(@NotNull final Quantity quantity, @Nullable final String value,
            @NotNull final SystemUnits system) {
        this.quantity = quantity;
        this.system = Objects.requireNonNull(system, "system");
        this.value = parse(value);
    }

    /**
     * @throws NumberFormatException if the text is neither empty nor a number
     */
    @Override
    public void setValue(@Nullable final String value, @NotNull final SystemUnits system) {
        this.system = Objects.requireNonNull(system, "system");
        this.value = parse(value);
    }

    @Override
    public void setValue(@Nullable final Number value, @NotNull final SystemUnits system) {
        this.system = Objects.requireNonNull(system, "system");
        this.value = value == null || isEmpty(value.doubleValue()) ? null : value.doubleValue();
    }

    /**
     * @return the value converted to the target system, -1 when empty
     */
    @Override
    public Double getValue(@NotNull final SystemUnits target) {
        return value == null ? EMPTY : quantity.convert(value, system, target);
    }

    /**
     * @return the value converted to the target system and formatted, "-1" when empty
     */
    @Override
    public String getValue(@NotNull final SystemUnits target, @NotNull final NumberFormat format) {
        if (value == null) {
            return EMPTY_TEXT;
        }
        final String text = format.format(quantity.convert(value, system, target));
        return quantity.signed && EMPTY_TEXT.equals(text) ? "-1.0" : text;
    }

    @Override
    public String getSymbol(@NotNull final SystemUnits system) {
        return system == SystemUnits.IP ? quantity.ipSymbol : quantity.siSymbol;
    }

    @Override
    public String getLongName(@NotNull final SystemUnits system) {
        return Translator.translate(system == SystemUnits.IP ? quantity.ipLongKey : quantity.siLongKey);
    }

    @Override
    public String getShortName(@NotNull final SystemUnits system) {
        return Translator.translate(system == SystemUnits.IP ? quantity.ipShortKey : quantity.siShortKey);
    }

    /**
     * Values are equal when they are of the same class and their SI values agree to 12 significant digits (so that
     * rounding errors of a conversion do not count), or when both are empty.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(comparableValue(), ((GuiUnitValue<?>) o).comparableValue());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), comparableValue());
    }

    @Nullable
    private Double comparableValue() {
        if (value == null) {
            return null;
        }
        final double si = getValue(SystemUnits.SI);
        return Double.isFinite(si) ? new BigDecimal(si).round(EQUALITY_PRECISION).doubleValue() : si;
    }

    @Nullable
    private Double parse(@Nullable final String text) {
        if (text == null || text.isBlank() || EMPTY_TEXT.equals(text.trim())) {
            return null;
        }
        final double number = Double.parseDouble(text.trim().replace(',', '.'));
        return isEmpty(number) ? null : number;
    }

    private boolean isEmpty(final double number) {
        return !quantity.signed && number == EMPTY;
    }

    /**
     * Describes a quantity: its symbols and name keys in SI and IP and the conversion SI → IP, which is
     * {@code ip = si * factor + offset}, or {@code ip = factor / si} for a reciprocal pair (e.g. μ and perm·in).
     */
    protected static final class Quantity implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String siSymbol;
        private final String ipSymbol;
        private final double factor;
        private final double offset;
        private final boolean reciprocal;
        private final boolean signed;
        private final String siLongKey;
        private final String siShortKey;
        private final String ipLongKey;
        private final String ipShortKey;

        private Quantity(final String siSymbol, final String ipSymbol, final double factor, final double offset,
                final boolean reciprocal, final boolean signed, final String siLongKey, final String siShortKey,
                final String ipLongKey, final String ipShortKey) {
            this.siSymbol = siSymbol;
            this.ipSymbol = ipSymbol;
            this.factor = factor;
            this.offset = offset;
            this.reciprocal = reciprocal;
            this.signed = signed;
            this.siLongKey = siLongKey;
            this.siShortKey = siShortKey;
            this.ipLongKey = ipLongKey;
            this.ipShortKey = ipShortKey;
        }

        /**
         * @return a quantity with {@code ip = si * factor}
         */
        public static Quantity linear(final String siSymbol, final String ipSymbol, final double factor) {
            return new Quantity(siSymbol, ipSymbol, factor, 0, false, false, null, null, null, null);
        }

        /**
         * @return a quantity with {@code ip = si * factor + offset}; it may be negative, so only the text "-1" is empty
         */
        public static Quantity affine(final String siSymbol, final String ipSymbol, final double factor,
                final double offset) {
            return new Quantity(siSymbol, ipSymbol, factor, offset, false, true, null, null, null, null);
        }

        /**
         * @return a quantity with {@code ip = factor / si} (and {@code si = factor / ip}); 0 maps to infinity
         */
        public static Quantity reciprocal(final String siSymbol, final String ipSymbol, final double factor) {
            return new Quantity(siSymbol, ipSymbol, factor, 0, true, false, null, null, null, null);
        }

        /**
         * @return this quantity, but negative values allowed: only the text "-1" is empty
         */
        public Quantity signed() {
            return new Quantity(siSymbol, ipSymbol, factor, offset, reciprocal, true, siLongKey, siShortKey,
                    ipLongKey, ipShortKey);
        }

        /**
         * @return this quantity with the translation keys of its long and short name, in both systems
         */
        public Quantity names(final String longKey, final String shortKey) {
            return new Quantity(siSymbol, ipSymbol, factor, offset, reciprocal, signed, longKey, shortKey, longKey,
                    shortKey);
        }

        /**
         * @return this quantity with other translation keys for the IP system
         */
        public Quantity ipNames(final String longKey, final String shortKey) {
            return new Quantity(siSymbol, ipSymbol, factor, offset, reciprocal, signed, siLongKey, siShortKey, longKey,
                    shortKey);
        }

        private double convert(final double value, final SystemUnits from, final SystemUnits to) {
            if (from == to) {
                return value;
            }
            if (reciprocal) {
                return factor / value;
            }
            return to == SystemUnits.IP ? value * factor + offset : (value - offset) / factor;
        }
    }
}
