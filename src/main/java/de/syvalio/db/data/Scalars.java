/*
 * Wraps a list of Scalar entries for serialization and XML binding. The entries appear as repeated
 * "Scalar" elements with a "Count" attribute taken from the list size. setScalars copies values
 * into the entries already held instead of replacing the list.
 */
package de.syvalio.db.data;

import de.syvalio.api.unit.interfaces.UnitValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class Scalars implements Serializable {
    private static final long serialVersionUID = -3799340958849395499L;

    private final List<Scalar<? extends UnitValue>> scalars;

    /**
     * The given list is kept as is, so later changes through either reference are shared.
     */
    public Scalars(List<Scalar<? extends UnitValue>> scalars) {
        this.scalars = scalars;
    }

    public Scalars() {
        this.scalars = new ArrayList<>();
    }

    @XmlElement(name = "Scalar")
    public List<Scalar<? extends UnitValue>> getScalars() {
        return scalars;
    }

    /**
     * For each held entry, finds the first entry in the argument with the same getId and copies it
     * in. A held entry with no match throws IllegalStateException. Extra entries in the argument
     * are ignored, and the held list keeps its size.
     */
    public void setScalars(List<Scalar<? extends UnitValue>> copy) {
        for (Scalar<? extends UnitValue> scalar : scalars) {
            Scalar<? extends UnitValue> scalarCopy = copy.stream().filter(s -> s.getId() == scalar.getId()).findFirst()
                    .orElseThrow(() -> new IllegalStateException("should not happen"));
            scalar.copy(scalarCopy);
        }
    }

    /**
     * Count always reflects the current list size; setCount ignores its argument, so an
     * unmarshalled Count has no effect.
     */
    @XmlAttribute(name = "Count")
    private int getCount() {
        return scalars.size();
    }

    private void setCount(int count) {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Scalars)) return false;
        Scalars scalars1 = (Scalars) o;
        return Objects.equals(scalars, scalars1.scalars);
    }

    @Override
    public int hashCode() {
        return Objects.hash(scalars);
    }
}
