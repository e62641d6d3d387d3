package de.syvalio.gui;

import de.syvalio.gui.validator.Validatable;
import de.syvalio.gui.validator.ValidationListener;
import de.syvalio.gui.validator.ValidationListenerHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text field that checks its text as the user types. An invalid text is framed in red, and the validation listeners
 * are told whenever the text turns valid or invalid. When the field loses the focus, a text its formatter can read is
 * committed; any other text stays as it is.
 * <p>
 * The validity is computed from the current text on every call of {@link #isValidated()}, so it is right even for
 * document listeners that run before the field's own one. A replacement of the text, such as {@link #setText(String)},
 * counts as one change: the listeners are not told of the empty text in between.
 * <p>
 * The field knows whether its text was last changed by the user (typing, pasting, deleting) or by the program
 * ({@link #setText(String)}, {@link #setValue(Object)}), see {@link #isChangedByUser()}.
 */
public abstract class FormattedField extends JFormattedTextField implements Validatable {

    private static final long serialVersionUID = 1L;

    private static final Color INVALID_COLOR = Color.RED;

    private final ValidationListenerHandler handler = new ValidationListenerHandler();
    private final transient List<Runnable> textListeners = new ArrayList<>();
    private boolean replacing;
    private boolean changedByUser;
    /**
     * The validity the listeners were last told; null until the subclass has set its rules.
     */
    @Nullable
    private Boolean validated;

    protected FormattedField(@Nullable final AbstractFormatterFactory factory) {
        super(factory);
        setFocusLostBehavior(COMMIT);
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                documentChanged();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                documentChanged();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                documentChanged();
            }
        });
    }

    /**
     * @param text the text of the field
     * @return whether the text is valid
     */
    protected abstract boolean isValid(@NotNull String text);

    /**
     * To be called by the subclass once its rules are set: from then on the validity is tracked.
     */
    protected final void startValidation() {
        validated = isValidated();
        repaint();
    }

    /**
     * @param value a value of a table cell
     * @return the value as this field shows it
     */
    @NotNull
    String displayText(@Nullable final Object value) {
        return value == null ? "" : value.toString();
    }

    @Override
    public boolean isValidated() {
        return isValid(getText());
    }

    @Override
    public void addValidationListener(final ValidationListener listener) {
        handler.addValidationListener(listener);
    }

    @Override
    public void removeValidationListener(final ValidationListener listener) {
        handler.removeValidationListener(listener);
    }

    /**
     * @return whether the text was last changed by the user rather than by the program
     */
    protected final boolean isChangedByUser() {
        return changedByUser;
    }

    @Override
    public void setText(@Nullable final String text) {
        replace(false, () -> super.setText(text));
    }

    @Override
    public void replaceSelection(@Nullable final String content) {
        replace(true, () -> super.replaceSelection(content));
    }

    /**
     * @param listener is run after every change of the text, a replacement counting as one change
     */
    void addTextListener(@NotNull final Runnable listener) {
        textListeners.add(listener);
    }

    private void replace(final boolean byUser, @NotNull final Runnable replacement) {
        final boolean outer = replacing;
        replacing = true;
        try {
            replacement.run();
        } finally {
            replacing = outer;
        }
        if (!outer) {
            changedByUser = byUser;
            textChanged();
        }
    }

    private void documentChanged() {
        if (!replacing) {
            changedByUser = true;
            textChanged();
        }
    }

    private void textChanged() {
        updateValidation();
        textListeners.forEach(Runnable::run);
    }

    private void updateValidation() {
        if (validated == null) {
            return;
        }
        final boolean now = isValidated();
        if (now != validated) {
            validated = now;
            repaint();
            handler.fireValidationChanged(now);
        }
    }

    @Override
    protected void paintBorder(final Graphics g) {
        super.paintBorder(g);
        if (Boolean.FALSE.equals(validated)) {
            g.setColor(INVALID_COLOR);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }
}
