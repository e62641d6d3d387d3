package de.syvalio.gui;

import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.gui.validator.ValidationListener;

import java.awt.event.ActionListener;
import java.text.NumberFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds number fields, and table editors and renderers around them. The setters change this builder and return it;
 * {@link #to()} gives a copy to derive another kind of field from. Every field built is a
 * {@link FormattedDecimalField}: the values are doubles. Without {@link #format(NumberFormat)} the fields format with
 * a {@link DecimalScientificFormat}.
 *
 * @param <T> the type of the values
 */
public class FieldBuilder<T extends Number> {

    boolean positive;
    boolean noZero;
    boolean empty;
    boolean invalid;
    @Nullable
    T maximum;
    @Nullable
    private T value;
    @NotNull
    NumberFormat format;
    @Nullable
    NumberFormat editFormat;
    @Nullable
    private Integer horizontalAlignment;
    private boolean adjustMinimumSize;
    private boolean adjustMaximumSize;
    @Nullable
    private String actionCommand;
    @Nullable
    private String name;
    @NotNull
    private ActionListener[] actionListeners = new ActionListener[0];
    @NotNull
    private ValidationListener[] validationListeners = new ValidationListener[0];

    private FieldBuilder() {
        format = new DecimalScientificFormat();
    }

    private FieldBuilder(@NotNull final FieldBuilder<T> other) {
        positive = other.positive;
        noZero = other.noZero;
        empty = other.empty;
        invalid = other.invalid;
        maximum = other.maximum;
        value = other.value;
        format = other.format;
        editFormat = other.editFormat;
        horizontalAlignment = other.horizontalAlignment;
        adjustMinimumSize = other.adjustMinimumSize;
        adjustMaximumSize = other.adjustMaximumSize;
        actionCommand = other.actionCommand;
        name = other.name;
        actionListeners = other.actionListeners;
        validationListeners = other.validationListeners;
    }

    /**
     * Returns the raw type, so that {@code FieldBuilder<Double> b = FieldBuilder.create().positive()} compiles.
     *
     * @return a builder without rules
     */
    @SuppressWarnings("rawtypes")
    @NotNull
    public static FieldBuilder create() {
        return new FieldBuilder();
    }

    /**
     * @return a copy of the other builder
     */
    @NotNull
    public static <T extends Number> FieldBuilder<T> from(@NotNull final FieldBuilder<T> other) {
        return new FieldBuilder<>(other);
    }

    /**
     * @return a copy of this builder
     */
    @NotNull
    public FieldBuilder<T> to() {
        return from(this);
    }

    /**
     * Values below zero are invalid.
     */
    @NotNull
    public FieldBuilder<T> positive() {
        positive = true;
        return this;
    }

    /**
     * Zero is invalid.
     */
    @NotNull
    public FieldBuilder<T> noZero() {
        noZero = true;
        return this;
    }

    /**
     * A blank text is valid.
     */
    @NotNull
    public FieldBuilder<T> empty() {
        empty = true;
        return this;
    }

    /**
     * The placeholder "---", shown where there is no single value, is valid.
     */
    @NotNull
    public FieldBuilder<T> invalid() {
        invalid = true;
        return this;
    }

    /**
     * Values above the maximum are invalid.
     */
    @NotNull
    public FieldBuilder<T> maximum(@NotNull final T maximum) {
        this.maximum = maximum;
        return this;
    }

    /**
     * @param value the initial value
     */
    @NotNull
    public FieldBuilder<T> value(@Nullable final T value) {
        this.value = value;
        return this;
    }

    /**
     * @param format the format the value is shown in, and edited in unless there is an edit format
     */
    @NotNull
    public FieldBuilder<T> format(@NotNull final NumberFormat format) {
        this.format = format;
        return this;
    }

    /**
     * @param editFormat the format the value is edited in
     */
    @NotNull
    public FieldBuilder<T> editFormat(@NotNull final NumberFormat editFormat) {
        this.editFormat = editFormat;
        return this;
    }

    /**
     * @param alignment a {@link javax.swing.SwingConstants} alignment of the text
     */
    @NotNull
    public FieldBuilder<T> horizontalAlignment(final int alignment) {
        this.horizontalAlignment = alignment;
        return this;
    }

    /**
     * The fields neither shrink nor grow beyond their preferred size.
     */
    @NotNull
    public FieldBuilder<T> adjustMinMaxSize() {
        adjustMinimumSize = true;
        adjustMaximumSize = true;
        return this;
    }

    /**
     * The fields do not grow beyond their preferred size.
     */
    @NotNull
    public FieldBuilder<T> adjustMaximumSize() {
        adjustMaximumSize = true;
        return this;
    }

    /**
     * @param actionCommand the action command of the fields
     */
    @NotNull
    public FieldBuilder<T> actionCommand(@Nullable final String actionCommand) {
        this.actionCommand = actionCommand;
        return this;
    }

    /**
     * @param name the component name of the fields
     */
    @NotNull
    public FieldBuilder<T> name(@Nullable final String name) {
        this.name = name;
        return this;
    }

    /**
     * @param listeners the action listeners of each field, told on Enter
     */
    @NotNull
    public FieldBuilder<T> actionListeners(@NotNull final ActionListener... listeners) {
        this.actionListeners = listeners.clone();
        return this;
    }

    /**
     * @param listeners the validation listeners of each field
     */
    @NotNull
    public FieldBuilder<T> validationListeners(@NotNull final ValidationListener... listeners) {
        this.validationListeners = listeners.clone();
        return this;
    }

    /**
     * @return a new field with the rules and settings of this builder
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public FormattedNumberField<T> build() {
        final FormattedNumberField<T> field =
                (FormattedNumberField<T>) (FormattedNumberField<?>) new FormattedDecimalField(
                        (FieldBuilder<Double>) (FieldBuilder<?>) this);
        if (horizontalAlignment != null) {
            field.setHorizontalAlignment(horizontalAlignment);
        }
        if (actionCommand != null) {
            field.setActionCommand(actionCommand);
        }
        field.setName(name);
        if (value != null) {
            field.setValue(value);
        }
        for (final ActionListener listener : actionListeners) {
            field.addActionListener(listener);
        }
        for (final ValidationListener listener : validationListeners) {
            field.addValidationListener(listener);
        }
        if (adjustMinimumSize) {
            field.setMinimumSize(field.getPreferredSize());
        }
        if (adjustMaximumSize) {
            field.setMaximumSize(field.getPreferredSize());
        }
        return field;
    }

    /**
     * @return a table cell editor around a new field
     */
    @NotNull
    public FormattedCellEditor buildCellEditor() {
        return new FormattedCellEditor(build());
    }

    /**
     * @return a table cell renderer that formats like a new field
     */
    @NotNull
    public FormattedCellRenderer buildCellRenderer() {
        return new FormattedCellRenderer(build());
    }
}
