/*
 * Holds the validation listeners and passes each change of the valid state to all of them, in the
 * order they were added.
 */
package de.syvalio.gui.validator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds validation listeners and tells them of changes.
 */
public class ValidationListenerHandler {

    /**
     * A copy-on-write list lets a listener add or remove listeners during a fire without a
     * ConcurrentModificationException.
     */
    private final List<ValidationListener> listeners = new CopyOnWriteArrayList<>();

    public void addValidationListener(final ValidationListener listener) {
        listeners.add(listener);
    }

    public void removeValidationListener(final ValidationListener listener) {
        listeners.remove(listener);
    }

    public void fireValidationChanged(final boolean validated) {
        listeners.forEach(listener -> listener.validationChanged(validated));
    }
}
