package de.syvalio.gui;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link FormattedNumberField} whose value is a {@link Double}.
 */
public class FormattedDecimalField extends FormattedNumberField<Double> {

    private static final long serialVersionUID = 1L;

    FormattedDecimalField(@NotNull final FieldBuilder<Double> rules) {
        super(Double.class, rules);
    }
}
