/*
 * Serializable snapshot of a layer's color, material id and name, thickness and internal id.
 * create rebuilds a Layer under the stored id, while duplicate builds one with a fresh id; neither
 * restores the owning construction, and validity is recomputed by setThickness.
 */
package de.syvalio.db.data;

import de.syvalio.db.ILayer;
import de.syvalio.db.global.DbId;
import de.syvalio.unit.Dimension;

import java.awt.Color;
import java.io.Serializable;

public class LayerTransferData implements Serializable {

  private static final long serialVersionUID = 1L;

  private Color color;
  private DbId matDbId;
  private String matName;
  private Dimension thickness;
  private int id;

  public LayerTransferData(ILayer layer) {
    color = layer.getColor();
    matDbId = layer.getMatDbId();
    matName = layer.getMatName();
    // The Dimension reference is stored as it is, not copied.
    thickness = layer.getThickness();
    id = layer.getInternalId();
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public Dimension getThickness() {
    return thickness;
  }

  public void setThickness(Dimension thickness) {
    this.thickness = thickness;
  }

  /**
   * A null stored thickness is skipped by setThickness, leaving the rebuilt layer without a
   * thickness and still invalid.
   */
  public static ILayer create(LayerTransferData data) {
    Layer layer = new Layer(data.id);
    layer.setColor(data.color);
    layer.setMatDbId(data.matDbId);
    layer.setMatName(data.matName);
    layer.setThickness(data.thickness);
    return layer;
  }

  public static ILayer duplicate(LayerTransferData data) {
    Layer layer = new Layer();
    layer.setColor(data.color);
    layer.setMatDbId(data.matDbId);
    layer.setMatName(data.matName);
    layer.setThickness(data.thickness);
    return layer;
  }

}
