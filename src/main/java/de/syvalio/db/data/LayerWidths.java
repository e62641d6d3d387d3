/*
 * Ordered list of layer widths for XML, with a Count attribute taken from the list size and a unit
 * attribute. The unit is set to the Dimension SI symbol at construction, and the conversions here
 * do not change it. Bulk operations forward to each width in order, and add builds a new
 * LayerWidth from text in the current unit or from a Dimension.
 */
package de.syvalio.db.data;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.unit.Dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import org.jetbrains.annotations.NotNull;

public class LayerWidths implements Serializable {

  private static final long serialVersionUID = -3757017493910116450L;

  @XmlAttribute
  private String unit;

  public LayerWidths() {
    // The throwaway Dimension exists only to read the SI symbol.
    Dimension d = new Dimension("-1");
    unit = d.getSymbol(SystemUnits.SI);
  }

  private List<LayerWidth> widths = new ArrayList<>();

  @XmlAttribute(name = "Count")
  public int getCount() {
    return widths.size();
  }

  @XmlElement(name = "Width")
  public List<LayerWidth> getWidths() {
    // Returns the live list, so changes made through it change this object.
    return widths;
  }

  /**
   * Replaces the list reference without copying it.
   */
  public void setWidths(List<LayerWidth> widths) {
    this.widths = widths;
  }

  public void convertIfNotSI(SystemUnits unit) {
    for (LayerWidth width : getWidths()) {
      width.convertIfNotSI(unit);
    }
  }

  public void convertUnit(SystemUnits unit) {
    for (LayerWidth width : widths) {
      width.convertUnit(unit);
    }
  }

  public void check() throws Exception {
    for (LayerWidth width : widths) {
      width.check();
    }
  }

  public void clear() {
    widths.clear();
  }

  public boolean add(@NotNull String value) {
    LayerWidth width = new LayerWidth();
    width.setValue(value);
    return widths.add(width);
  }

  public boolean add(@NotNull Dimension width) {
    LayerWidth layerWidth = new LayerWidth();
    layerWidth.setWidth(width);
    return widths.add(layerWidth);
  }

  public boolean remove(@NotNull Dimension width) {
    // The probe is built exactly as add(Dimension) builds its entry, so its stored text matches a
    // width added the same way.
    LayerWidth layerWidth = new LayerWidth();
    layerWidth.setWidth(width);
    for (LayerWidth width1 : widths) {
      if (width1.equals(layerWidth)) {
        // Removes the first matching entry; if nothing matches, the method returns false and the
        // list is unchanged.
        return widths.remove(width1);
      }
    }
    return false;
  }

  /**
   * Follows List.remove(int) and throws IndexOutOfBoundsException for an index outside 0 to
   * size-1.
   */
  public LayerWidth remove(int index) {
    return widths.remove(index);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof LayerWidths)) return false;
    LayerWidths that = (LayerWidths) o;
    // Lists compare element by element in order, so the same widths in another order are unequal.
    return Objects.equals(unit, that.unit) && Objects.equals(widths, that.widths);
  }

  @Override
  public int hashCode() {
    return Objects.hash(unit, widths);
  }

}
