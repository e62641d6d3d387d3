package de.syvalio.db.data;

import de.syvalio.db.IConstruction;
import de.syvalio.db.global.Datasource;

/**
 * A construction on the clipboard or in a drag, with the data source it comes from.
 */
public final class ConstructionSelectionData {

  private final IConstruction data;
  private final Datasource datasource;

  public ConstructionSelectionData(final IConstruction data, final Datasource datasource) {
    this.data = data;
    this.datasource = datasource;
  }

  public IConstruction getData() {
    return data;
  }

  public Datasource getDatasource() {
    return datasource;
  }
}
