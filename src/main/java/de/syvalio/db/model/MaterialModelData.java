/*
 * Wraps one material with its data sources, catalogues, an optional icon and a mutable deleted
 * flag, as the material form of ModelData. The constructors all chain down to the three-argument
 * collection form. That form copies the given source and catalogue collections into new lists, so
 * later changes to the caller's collections do not reach this object. Equality and hash code cover
 * the material, sources, catalogues and deleted flag but not the icon, and toString shows only the
 * material id.
 */
package de.syvalio.db.model;

import de.syvalio.db.IMaterial;
import de.syvalio.db.global.Datasource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MaterialModelData implements ModelData<IMaterial> {

	//region Instance Variables
	@NotNull
	private final IMaterial material;
	private final List<Datasource> dataSources;
	private final List<Catalogue> catalogues;

	@Nullable
	private final Icon icon;

	/**
	 * Starts false and changes only through setDeleted; it takes part in equals and hashCode.
	 */
	private boolean deleted;

	//endregion

	//region Constructors
	public MaterialModelData(@NotNull IMaterial material, Datasource dataSource, Catalogue catalogue) {
		// The single catalogue is wrapped in a one-element mutable collection, and no icon is set.
		this(material, dataSource, ModelData.asCollection(catalogue), null);
	}

	public MaterialModelData(@NotNull IMaterial material,
	                         Datasource dataSource, Collection<Catalogue> catalogues,
	                         @Nullable Icon icon) {
		// The one data source becomes a singleton list, which the next constructor copies into its
		// own ArrayList.
		this(material, Collections.singletonList(dataSource), catalogues, icon);
	}

	public MaterialModelData(@NotNull IMaterial material,
			Collection<Datasource> dataSources, Collection<Catalogue> catalogues,
	                         @Nullable Icon icon) {
		// A null material fails here with a NullPointerException, before any other field is set.
		this.material = Objects.requireNonNull(material, "material must not be null");
		this.dataSources = new ArrayList<>(dataSources);
		this.catalogues = new ArrayList<>(catalogues);
		this.icon = icon;
	}
	//endregion

	//region Interface Overrides
	@Override
	public IMaterial getData() {
		return material;
	}

	@Override
	public List<Datasource> getDataSources() {
		// Callers get a read-only view of the sources, unlike getCatalogues, which hands out the
		// internal list itself.
		return Collections.unmodifiableList(dataSources);
	}

	@Override
	public List<Catalogue> getCatalogues() {
		return catalogues;
	}

	@Override
	@Nullable
	public Icon getIcon() {
		return icon;
	}

	@Override
	public boolean isDeleted() {
		return deleted;
	}

	@Override
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	//endregion

	//region Object Overrides
	@Override
	public String toString() {
		return "MaterialModelData{material=" + material.getId() + '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MaterialModelData)) return false;
		MaterialModelData that = (MaterialModelData) o;
		return Objects.equals(material, that.material)
				&& Objects.equals(dataSources, that.dataSources)
				&& Objects.equals(catalogues, that.catalogues)
				&& Objects.equals(deleted, that.deleted);
	}

	@Override
	public int hashCode() {
		return Objects.hash(material, dataSources, catalogues, deleted);
	}
	//endregion

}
