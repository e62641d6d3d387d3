package de.syvalio.gui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text field that is valid while the length of its text lies within a range.
 */
public class FormattedTextField extends FormattedField {

    private static final long serialVersionUID = 1L;

    private final int minLength;
    private final int maxLength;

    /**
     * @param minLength the least number of characters
     * @param maxLength the most number of characters
     * @param text      the initial text
     */
    public FormattedTextField(final int minLength, final int maxLength, @Nullable final String text) {
        super(null);
        this.minLength = minLength;
        this.maxLength = maxLength;
        setText(text);
        startValidation();
    }

    @Override
    protected boolean isValid(@NotNull final String text) {
        return text.length() >= minLength && text.length() <= maxLength;
    }
}
