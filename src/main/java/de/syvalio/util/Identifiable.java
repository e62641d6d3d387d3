package de.syvalio.util;

import org.jetbrains.annotations.NotNull;

/**
 * An enum constant with a stable numeric id, as used by the database, the native libraries and the host program.
 */
public interface Identifiable {

    /**
     * @return the stable id of this constant
     */
    int id();

    /**
     * @return the name of this constant
     */
    default String getName() {
        return toString();
    }

    /**
     * Looks up the constant with the given id.
     *
     * @param type     the enum class
     * @param id       the id to look for
     * @param fallback returned when no constant has the id
     * @return the constant with the id, or the fallback
     */
    static <T extends Enum<T> & Identifiable> T of(@NotNull final Class<T> type, final int id, final T fallback) {
        for (final T constant : type.getEnumConstants()) {
            if (constant.id() == id) {
                return constant;
            }
        }
        return fallback;
    }

    /**
     * Looks up the constant with the given id.
     *
     * @throws IllegalArgumentException if no constant has the id
     */
    static <T extends Enum<T> & Identifiable> T of(@NotNull final Class<T> type, final int id) {
        final T constant = of(type, id, null);
        if (constant == null) {
            throw new IllegalArgumentException("no " + type.getSimpleName() + " with id " + id);
        }
        return constant;
    }
}
