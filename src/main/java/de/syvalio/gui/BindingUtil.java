package de.syvalio.gui;

import de.syvalio.gui.validator.Validatable;

import java.awt.Component;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps JavaFX properties and Swing components in step.
 * <p>
 * The text of a text component is mirrored by one property per component, {@link #textProperty(JTextComponent)}. A
 * text the user types reaches the property at once, before the component's action listeners run; a text that is not
 * valid (see {@link Validatable}) is held back. Changes of a property reach the component on the event dispatch
 * thread, or at once while the component is not displayed yet.
 */
public final class BindingUtil {

    private static final String TEXT_SYNC = BindingUtil.class.getName() + ".text";

    private BindingUtil() {
    }

    /**
     * Keeps the text of the component and the property in step; the component first gets the value of the property.
     */
    public static void bindBidirectional(@NotNull final JTextComponent component,
            @NotNull final Property<String> property) {
        textProperty(component).bindBidirectional(property);
    }

    /**
     * Keeps the text of the component and the property in step through a converter; the component first gets the
     * converted value of the property.
     */
    public static void bindBidirectional(@NotNull final JTextComponent component,
            @NotNull final Property<String> property, @NotNull final StringConverter<String> converter) {
        Bindings.bindBidirectional(textProperty(component), property, converter);
    }

    /**
     * Keeps the selection of the button and the property in step; the button first gets the value of the property.
     */
    public static void bindBidirectional(@NotNull final AbstractButton button,
            @NotNull final Property<Boolean> property) {
        follow(property, button, selected -> {
            if (button.isSelected() != selected) {
                button.setSelected(selected);
            }
        });
        button.addItemListener(e -> {
            if (!Objects.equals(property.getValue(), button.isSelected()) && !property.isBound()) {
                property.setValue(button.isSelected());
            }
        });
    }

    /**
     * @return the text of the component as a property; the same property for the same component
     */
    @NotNull
    public static StringProperty textProperty(@NotNull final JTextComponent component) {
        return textSync(component).property;
    }

    /**
     * The text of the component follows the value; a later call replaces this one.
     */
    public static void bind(@NotNull final ObservableValue<String> value, @NotNull final JTextComponent component) {
        textSync(component).follow(value);
    }

    /**
     * The component is disabled while the value is true.
     */
    public static void bindDisable(@NotNull final ObservableValue<Boolean> value, @NotNull final JComponent component) {
        follow(value, component, disabled -> component.setEnabled(!disabled));
    }

    /**
     * The component is enabled while the value is true.
     */
    public static void bindEnable(@NotNull final ObservableValue<Boolean> value, @NotNull final JComponent component) {
        follow(value, component, component::setEnabled);
    }

    /**
     * The component is visible while the value is true.
     */
    public static void bindVisibility(@NotNull final ObservableValue<Boolean> value,
            @NotNull final JComponent component) {
        follow(value, component, component::setVisible);
    }

    /**
     * The component is not editable while the value is true.
     */
    public static void bindNotEditable(@NotNull final ObservableValue<Boolean> value,
            @NotNull final JTextComponent component) {
        follow(value, component, notEditable -> component.setEditable(!notEditable));
    }

    /**
     * Runs the task on the event dispatch thread: at once if this is it, later otherwise.
     */
    static void runOnEdt(@NotNull final Runnable task) {
        runOnEdt(null, task);
    }

    private static void runOnEdt(@Nullable final Component component, @NotNull final Runnable task) {
        if (SwingUtilities.isEventDispatchThread() || component != null && !component.isDisplayable()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * Applies the value (null counts as false) to the component now and on every change.
     */
    private static void follow(@NotNull final ObservableValue<Boolean> value, @NotNull final Component component,
            @NotNull final Consumer<Boolean> apply) {
        final Boolean initial = value.getValue();
        runOnEdt(component, () -> apply.accept(Boolean.TRUE.equals(initial)));
        value.addListener((observable, oldValue, newValue) ->
                runOnEdt(component, () -> apply.accept(Boolean.TRUE.equals(newValue))));
    }

    @NotNull
    private static TextSync textSync(@NotNull final JTextComponent component) {
        final Object sync = component.getClientProperty(TEXT_SYNC);
        if (sync instanceof TextSync) {
            return (TextSync) sync;
        }
        final TextSync newSync = new TextSync(component);
        component.putClientProperty(TEXT_SYNC, newSync);
        return newSync;
    }

    /**
     * The text property of one component and the listeners that keep both in step.
     */
    private static final class TextSync implements DocumentListener {

        private final JTextComponent component;
        private final StringProperty property;
        /**
         * Set while the text of the component is being passed to the property, so that nothing is passed back.
         */
        private boolean pushing;
        /**
         * Set while the component gets a text from outside, so that it is not passed on as typed.
         */
        private boolean showing;
        @Nullable
        private ObservableValue<String> followed;
        private final ChangeListener<String> followListener = (observable, oldValue, newValue) -> show(newValue, true);

        TextSync(@NotNull final JTextComponent component) {
            this.component = component;
            this.property = new SimpleStringProperty(component, "text", component.getText());
            property.addListener((observable, oldValue, newValue) -> show(newValue, false));
            if (component instanceof FormattedField) {
                ((FormattedField) component).addTextListener(this::push);
            } else {
                component.getDocument().addDocumentListener(this);
            }
        }

        void follow(@NotNull final ObservableValue<String> value) {
            if (followed != null) {
                followed.removeListener(followListener);
            }
            followed = value;
            value.addListener(followListener);
            show(value.getValue(), true);
        }

        /**
         * Puts a text from outside into the component, unless it comes from what the user just typed there.
         *
         * @param passOn whether the property takes the new text as well
         */
        private void show(@Nullable final String text, final boolean passOn) {
            if (pushing) {
                return;
            }
            runOnEdt(component, () -> {
                final String newText = text == null ? "" : text;
                if (!newText.equals(component.getText())) {
                    showing = true;
                    try {
                        component.setText(newText);
                    } finally {
                        showing = false;
                    }
                }
                if (passOn) {
                    push();
                }
            });
        }

        /**
         * Passes the typed text to the property, if it is valid and the property may be set.
         */
        private void push() {
            if (showing || property.isBound()
                || component instanceof Validatable && !((Validatable) component).isValidated()) {
                return;
            }
            final String text = component.getText();
            if (!text.equals(property.get())) {
                pushing = true;
                try {
                    property.set(text);
                } finally {
                    pushing = false;
                }
            }
        }

        @Override
        public void insertUpdate(final DocumentEvent e) {
            push();
        }

        @Override
        public void removeUpdate(final DocumentEvent e) {
            push();
        }

        @Override
        public void changedUpdate(final DocumentEvent e) {
            push();
        }
    }
}
