/*
 * Pairs a name with a unit value and orders such pairs first by name and then by the value in SI,
 * so values given in different unit systems sort by their size. equals and hashCode use the name
 * and the value object itself, not its SI number.
 */
package de.syvalio.db.data.coeff;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.api.unit.interfaces.UnitValue;

import java.util.Comparator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A value of a surface coefficient table with its name; the name may be a translation key.
 */
public class NamedValue<U extends UnitValue> implements INamedValue<U>, Comparable<NamedValue<?>> {

    /**
     * Example: names "a" and "b" are ordered by name alone, and two entries named "a" with SI
     * values 0.5 and 2.0 put 0.5 first.
     */
    private static final Comparator<NamedValue<?>> ORDER = Comparator.<NamedValue<?>, String>comparing(NamedValue::getName)
            .thenComparingDouble(namedValue -> namedValue.getValue().getValue(SystemUnits.SI));

    @NotNull
    private final String name;
    private final U value;

    public NamedValue(@NotNull final String name, final U value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public U getValue() {
        return value;
    }

    /**
     * Orders by name, then by the SI value.
     */
    @Override
    public int compareTo(@NotNull final NamedValue<?> o) {
        return ORDER.compare(this, o);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof NamedValue)) return false;
        final NamedValue<?> that = (NamedValue<?>) o;
        return name.equals(that.name) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return name + '=' + value;
    }
}
