package de.syvalio.gui.validator;

/**
 * Something whose input can be valid or not.
 */
public interface Validatable {

    boolean isValidated();

    void addValidationListener(ValidationListener listener);

    void removeValidationListener(ValidationListener listener);
}
