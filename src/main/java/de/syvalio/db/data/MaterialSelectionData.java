package de.syvalio.db.data;

import de.syvalio.db.IMaterial;
import de.syvalio.db.global.Datasource;

/**
 * A material on the clipboard or in a drag, with the data source it comes from.
 */
public final class MaterialSelectionData {

  private final IMaterial data;
  private final Datasource datasource;

  public MaterialSelectionData(final IMaterial data, final Datasource datasource) {
    this.data = data;
    this.datasource = datasource;
  }

  public IMaterial getData() {
    return data;
  }

  public Datasource getDatasource() {
    return datasource;
  }
}
