/*
 * Wraps a function from water content to liquid transport coefficient and decides whether it
 * counts as valid. It is valid only if the function is validated and, while the bound flag is
 * true, also not generated. Listeners are notified through a handler when the flag changes or
 * updateValidation is called.
 */
package de.syvalio.db.data;

import de.syvalio.gui.validator.Validatable;
import de.syvalio.gui.validator.ValidationListener;
import de.syvalio.gui.validator.ValidationListenerHandler;
import de.syvalio.unit.LiquidTransportCoefficient;
import de.syvalio.unit.Water;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;

public class ValidatedTransportFunction implements Validatable {
    private final Function<Water.Content, LiquidTransportCoefficient> function;
    private final ValidationListenerHandler handler = new ValidationListenerHandler();
    private final BooleanProperty isIntFeucht = new SimpleBooleanProperty();

    /**
     * The flag is bound to the given observable, so it cannot be set directly; each change
     * recomputes and fires the validation state.
     */
    public ValidatedTransportFunction(Function<Water.Content, LiquidTransportCoefficient> function, ObservableValue<Boolean> isIntFeucht) {
        this.function = function;
        this.isIntFeucht.bind(isIntFeucht);
        this.isIntFeucht.addListener((observable, oldValue, newValue) -> updateValidation());
    }

    /**
     * Fires the current result even if it has not changed. Only flag changes are observed here, so
     * call this after the function itself changes.
     */
    public void updateValidation() {
        handler.fireValidationChanged(isValidated());
    }

    @Override
    public boolean isValidated() {
        // Example: a validated, generated function is valid while the flag is false and becomes
        // invalid once the flag turns true.
        boolean validated = function.isValidated();
        if (validated && isIntFeucht.get()) {
            return !function.isGenerated();
        }
        return validated;
    }

    @Override
    public void addValidationListener(ValidationListener listener) {
        handler.addValidationListener(listener);
    }

    @Override
    public void removeValidationListener(ValidationListener listener) {
        handler.removeValidationListener(listener);
    }

}
