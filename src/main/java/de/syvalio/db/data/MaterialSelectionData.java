package de.syvalio.db.data;

import de.syvalio.db.IMaterial;
import de.syvalio.db.global.Datasource;

/**
 * A material on the clipboard or in a drag, with the data source it comes from.
 */
public final class MaterialSelectionData extends SelectionData<IMaterial> {

  public MaterialSelectionData(final IMaterial data, final Datasource datasource) {
    super(data, datasource);
  }
}
