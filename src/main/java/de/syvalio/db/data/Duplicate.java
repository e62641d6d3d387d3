/*
 * Immutable pair of x and y value sets. The no-argument form holds two empty sets, the other
 * copies both collections into hash sets, collapsing repeated values, and the getters return
 * read-only views.
 */
package de.syvalio.db.data;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Duplicate {
    private final Set<Double> x;
    private final Set<Double> y;

    public Duplicate() {
        this.x = Collections.emptySet();
        this.y = Collections.emptySet();
    }

    public Duplicate(Collection<Double> x, Collection<Double> y) {
        this.x = new HashSet<>(x);
        this.y = new HashSet<>(y);
    }

    public Set<Double> getX() {
        return Collections.unmodifiableSet(x);
    }

    public Set<Double> getY() {
        return Collections.unmodifiableSet(y);
    }
}
