package de.syvalio.db.data;

import de.syvalio.db.IData;
import de.syvalio.db.global.Datasource;

/**
 * An object on the clipboard or in a drag, with the data source it comes from.
 */
public abstract class SelectionData<T extends IData> {

  private final T data;
  private final Datasource datasource;

  SelectionData(final T data, final Datasource datasource) {
    this.data = data;
    this.datasource = datasource;
  }

  public T getData() {
    return data;
  }

  public Datasource getDatasource() {
    return datasource;
  }
}
