/*
 * Immutable key that names one material record by pairing its Datasource with a number. Equality
 * and hashing use both parts, so the same number under two sources gives two different keys.
 */
package de.syvalio.db.global;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Immutable
public class DbId {
    private final Datasource datasource;
    private final int id;

    public DbId(final Datasource datasource, final int id) {
        this.datasource = datasource;
        this.id = id;
    }

    public Datasource datasource() {
        return datasource;
    }

    /**
     * Gives the source's own code from Datasource.id(), for example 3 for TU_WIEN, not this key's
     * number.
     */
    public int db() {
        return datasource.id();
    }

    public int id() {
        return id;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof DbId)) return false;
        final DbId dbId = (DbId) o;
        return datasource == dbId.datasource &&
                id == dbId.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(datasource, id);
    }

    @Override
    public String toString() {
        return datasource.getName() + ", " + Integer.toString(id);
    }
}
