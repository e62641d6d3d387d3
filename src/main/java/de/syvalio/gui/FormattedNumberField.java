package de.syvalio.gui;

import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A field for a number, built by {@link FieldBuilder}. It shows its value in the display format, switches to the edit
 * format while it has the focus, and checks the text against the rules of the builder: a number, then positive, not
 * zero, not above the maximum; the placeholder "---", shown where there is no single value, only if invalid values
 * are allowed.
 * <p>
 * A blank text is valid if empty values are allowed, or if the program left the field blank, as a new field or
 * {@code setValue(null)} do: a field without a value is no error until the user clears it.
 *
 * @param <T> the type of the value
 */
public class FormattedNumberField<T extends Number> extends FormattedField {

    private static final long serialVersionUID = 1L;
    private static final String PLACEHOLDER = "---";
    private static final int COLUMNS = 10;

    private final NumberFormat format;
    private final NumberFormat editFormat;
    private final boolean positive;
    private final boolean noZero;
    private final boolean empty;
    private final boolean placeholder;
    @Nullable
    private final Double maximum;

    FormattedNumberField(@Nullable final Class<T> valueClass, @NotNull final FieldBuilder<T> rules) {
        super(null);
        this.format = rules.format;
        this.editFormat = rules.editFormat == null ? rules.format : rules.editFormat;
        this.positive = rules.positive;
        this.noZero = rules.noZero;
        this.empty = rules.empty;
        this.placeholder = rules.invalid;
        this.maximum = rules.maximum == null ? null : rules.maximum.doubleValue();
        final NumberFormatter display = new NumberFormatter(format);
        final NumberFormatter edit = new NumberFormatter(editFormat);
        display.setValueClass(valueClass);
        edit.setValueClass(valueClass);
        setFormatterFactory(new DefaultFormatterFactory(display, display, edit));
        setColumns(COLUMNS);
        startValidation();
    }

    @Override
    protected boolean isValid(@NotNull final String text) {
        final String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return empty || !isChangedByUser();
        }
        if (placeholder && PLACEHOLDER.equals(trimmed)) {
            return true;
        }
        final Double number = parse(trimmed);
        return number != null
               && Double.isFinite(number)
               && !(positive && number < 0)
               && !(noZero && number == 0)
               && !(maximum != null && number > maximum);
    }

    @Override
    @NotNull
    String displayText(@Nullable final Object value) {
        return value instanceof Number ? format.format(value) : super.displayText(value);
    }

    /**
     * @return the number the whole text stands for in the edit or display format, or null
     */
    @Nullable
    private Double parse(@NotNull final String text) {
        for (final NumberFormat f : new NumberFormat[] {editFormat, format}) {
            final ParsePosition position = new ParsePosition(0);
            final Number number = f.parse(text, position);
            if (number != null && position.getIndex() == text.length()) {
                return number.doubleValue();
            }
        }
        return null;
    }
}
