/*
 * Serializable list of layer snapshots, filled in input order; original() rebuilds the layers
 * under their stored internal ids, while duplicate() gives each rebuilt layer a fresh id.
 */
package de.syvalio.db.data;

import de.syvalio.db.ILayer;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

public class LayersTransferData implements Serializable {

  private static final long serialVersionUID = 4671806320573091161L;

  private List<LayerTransferData> layers;

  public LayersTransferData() {
  }

  public LayersTransferData(List<ILayer> layers) {
    this.layers = layers.stream().map(LayerTransferData::new).collect(Collectors.toList());
  }

  public List<ILayer> original() {
    return layers.stream().map(LayerTransferData::create).collect(Collectors.toList());
  }

  public List<ILayer> duplicate() {
    return layers.stream().map(LayerTransferData::duplicate).collect(Collectors.toList());
  }

}
