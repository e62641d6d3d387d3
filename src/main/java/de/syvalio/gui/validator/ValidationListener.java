package de.syvalio.gui.validator;

/**
 * Is told when the validity of a {@link Validatable} changes.
 */
@FunctionalInterface
public interface ValidationListener {

    /**
     * @param validated whether the source is valid now
     */
    void validationChanged(boolean validated);
}
