/*
 * Keeps one layer width as text inside a StringUnit of Dimension. With access type NONE, only the
 * private value accessor maps to XML, as the "value" attribute. Public setters read text in the
 * translator's current unit, whereas the XML setter passes a null unit. Widths sort by their
 * numeric value in SI.
 */
package de.syvalio.db.data;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.util.ValueAdapter;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.unit.Dimension;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

@XmlAccessorType(XmlAccessType.NONE)
public class LayerWidth implements Serializable, Comparable<LayerWidth> {

  private static final long serialVersionUID = 3894533659679766275L;

  private static final DecimalScientificFormat dsf = new DecimalScientificFormat(4);

  private final StringUnit<Dimension> val;

  /**
   * Starts at "-1" with no unit and a dimension factory.
   */
  public LayerWidth() {
    val = new StringUnit<>("-1", null, UnitFactory.dimensionFactory);
  }

  LayerWidth(LayerWidth copy) {
    val = new StringUnit<>(copy.val);
  }

  @XmlAttribute(name = "value")
  @XmlJavaTypeAdapter(ValueAdapter.class)
  private String getValueIntern() {
    return getValue();
  }

  /**
   * Setter half of the XML "value" property; the null unit marks text read from a file.
   */
  private void setValueIntern(String val) {
    setVal(val, null);
  }

  public String getValue() {
    return val.getValue();
  }

  public void setValue(@NotNull String value) {
    setVal(value, Translator.unit());
  }

  public void convertIfNotSI(SystemUnits unit) {
    Dimension width = getWidth();
    // Takes the SI number and sets that same number as a value in the given unit, so an SI value
    // of 0.1 becomes 0.1 of that unit.
    width.setValue(width.getValue(SystemUnits.SI), unit);
    setWidth(width);
  }

  public void convertUnit(SystemUnits unit) {
    val.convertUnit(unit);
  }

  public void setWidth(Dimension width) {
    // The width is formatted with four digits by dsf and then parsed back in the same unit, so
    // stored text can be shorter than the Dimension's full value.
    setVal(width.getValue(Translator.unit(), dsf), Translator.unit());
  }

  @XmlTransient
  public Dimension getWidth() {
    return val.getUnitValue();
  }

  public void check() throws Exception {
  }

  private void setVal(String val, SystemUnits unit) {
    this.val.setValue(val, unit);
  }

  @Override
  public int compareTo(LayerWidth o) {
    // Compares SI doubles, so widths entered in different units still sort by their physical size.
    Comparator<LayerWidth> comparator = Comparator.comparingDouble(lw -> lw.getWidth().getValue(SystemUnits.SI).doubleValue());
    return comparator.compare(this, o);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof LayerWidth)) return false;
    LayerWidth that = (LayerWidth) o;
    // Two widths are equal only when their StringUnit objects are equal.
    return Objects.equals(val, that.val);
  }

  @Override
  public int hashCode() {
    return Objects.hash(val);
  }

}
