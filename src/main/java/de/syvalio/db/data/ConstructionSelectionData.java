package de.syvalio.db.data;

import de.syvalio.db.IConstruction;
import de.syvalio.db.global.Datasource;

/**
 * A construction on the clipboard or in a drag, with the data source it comes from.
 */
public final class ConstructionSelectionData extends SelectionData<IConstruction> {

  public ConstructionSelectionData(final IConstruction data, final Datasource datasource) {
    super(data, datasource);
  }
}
