package de.syvalio.db.model;

import de.syvalio.db.IData;
import de.syvalio.db.global.Datasource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This interface is used to define counterparts of the components in the database package
 * data model (see {@link de.syvalio.db.data}).
 */
public interface ModelData<T extends IData> {

	/**
	 * Creates a collection from a single value when necessary.
	 *
	 * @param e The single value.
	 * @return A collection from the single value, not <code>null</code>
	 */
	@NotNull
	static <E> Collection<E> asCollection(E e) {
		// Always returns a new mutable list. A null argument gives a one-element list holding
		// null.
		Collection<E> catalogues = new ArrayList<>();
		catalogues.add(e);
		return catalogues;
	}

	/**
	 * Gets the IData instance of this object.
	 *
	 * @return the instance of this object, must not return null
	 */
	T getData();

	/**
	 * Gets the data sources of this object.
	 *
	 * @return the list of data sources of this object, not empty, not null
	 */
	List<Datasource> getDataSources();

	List<Catalogue> getCatalogues();

	/**
	 * Returns whether this object was marked as <i>deleted</i> and should be removed
	 * from any sources in any case.
	 *
	 * @return <code>true</code>, if the entry shall be removed in any case
	 */
	boolean isDeleted();

	void setDeleted(boolean deleted);

	/**
	 * Returns the first data source from this model data.
	 */
	default Datasource getFirstDatasource() {
		// Throws IllegalStateException with the data's id when there is no source, never returns
		// null.
		return getDataSources().stream().findFirst()
				.orElseThrow(() -> new IllegalStateException("This model data has no data source: " + getData().getId()));
	}

	/**
	 * Returns the name of the first datasource of this model data.
	 */
	default String getFirstDatasourceName() {
		return getFirstDatasource().getName();
	}

	/**
	 * Gets an icon belonging to this data.
	 *
	 * @return the icon, may be <code>null</code>
	 */
	default @Nullable Icon getIcon() {
		// Used by implementations that have no icon.
		return null;
	}

}
