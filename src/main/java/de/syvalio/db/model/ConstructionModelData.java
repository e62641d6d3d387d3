/*
 * Holds one construction together with the datasources and catalogues it belongs to, plus a
 * deleted flag. Constructors copy the given collections into new lists, while the
 * single-datasource forms wrap that datasource in an immutable list. Equality and hash cover all
 * four fields, so changing the flag or the returned catalogue list changes how the object
 * compares.
 */
package de.syvalio.db.model;

import de.syvalio.db.IConstruction;
import de.syvalio.db.global.Datasource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ConstructionModelData implements ModelData<IConstruction> {
    private final IConstruction construction;
    private final List<Datasource> dataSources;
    private final List<Catalogue> catalogues;
    private boolean deleted;

    public ConstructionModelData(IConstruction construction, Datasource dataSource, Catalogue catalogue) {
        // The single catalogue is wrapped by the interface helper and then copied into a new list.
        this(construction, dataSource, ModelData.asCollection(catalogue));
    }

    public ConstructionModelData(IConstruction construction, Datasource dataSource, Collection<Catalogue> catalogues) {
        this.construction = construction;
        // This single-element list is immutable, so adding to the datasource list of an object
        // built this way throws UnsupportedOperationException.
        this.dataSources = Collections.singletonList(dataSource);
        this.catalogues = new ArrayList<>(catalogues);
    }

    public ConstructionModelData(IConstruction construction, Collection<Datasource> dataSources, Collection<Catalogue> catalogues) {
        this.construction = construction;
        this.dataSources = new ArrayList<>(dataSources);
        this.catalogues = new ArrayList<>(catalogues);
    }

    @Override
    public IConstruction getData() {
        return construction;
    }

    @Override
    public List<Datasource> getDataSources() {
        return dataSources;
    }

    @Override
    public List<Catalogue> getCatalogues() {
        return catalogues;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        // Shows only the construction id, for example ConstructionModelData{construction=42}.
        return "ConstructionModelData{" +
                "construction=" + construction.getId() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConstructionModelData)) return false;
        ConstructionModelData that = (ConstructionModelData) o;
        // The table model finds rows by equals, so a row whose flag or lists changed after
        // insertion will not match a removal that carries the old state.
        return Objects.equals(construction, that.construction) &&
                Objects.equals(dataSources, that.dataSources) &&
                Objects.equals(catalogues, that.catalogues) &&
                Objects.equals(deleted, that.deleted);
    }

    @Override
    public int hashCode() {
        return Objects.hash(construction, dataSources, catalogues, deleted);
    }
}
