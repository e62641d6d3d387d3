package de.syvalio.db.data;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.db.IValue;
import de.syvalio.db.util.ValueAdapter;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * One point of a hygrothermal function. x and y are held as text with the unit system they were given in, so that
 * the input keeps its digits.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class Item<X extends UnitValue, Y extends UnitValue> implements IValue<X, Y>, Serializable {

  private static final long serialVersionUID = 5047734372587811630L;

  private static final DecimalScientificFormat dsf = new DecimalScientificFormat(10);

  ItemFactory<X, Y> factory;

  // the factories are read lazily: JAXB and Function.setFactory set the item factory after construction
  private final UnitFactory<X> xFactory = () -> factory.createXUnit();
  private final UnitFactory<Y> yFactory = () -> factory.createYUnit();

  private final StringUnit<X> x = new StringUnit<>("-1", null, xFactory);
  private final StringUnit<Y> y = new StringUnit<>("-1", null, yFactory);

  public Item() {
  }

  Item(ItemFactory<X, Y> factory) {
    this.factory = factory;
  }

  Item(Item<X, Y> copy) {
    this(copy.factory);
    x.copy(copy.x);
    y.copy(copy.y);
    x.setFactory(xFactory);
    y.setFactory(yFactory);
  }

  @XmlAttribute(name = "x")
  @XmlJavaTypeAdapter(ValueAdapter.class)
  private String getXIntern() {
    return getXValue();
  }

  private void setXIntern(final String value) {
    x.setValue(value, null);
  }

  @XmlAttribute(name = "y")
  @XmlJavaTypeAdapter(ValueAdapter.class)
  private String getYIntern() {
    return getYValue();
  }

  private void setYIntern(final String value) {
    y.setValue(value, null);
  }

  @Override
  public double getX(final SystemUnits unit) {
    return x.getUnitValue().getValue(unit);
  }

  @Override
  public String getXValue(final SystemUnits unit) {
    return x.getValue(unit);
  }

  /**
   * @param value the value of x, read as it stands: {@code unit} is the system it is given in
   */
  @Override
  public void setX(final X value, final SystemUnits unit) {
    x.setValue(rawValue(value), unit);
  }

  /**
   * @param value the text of x in the current unit system
   */
  public void setX(final String value) {
    x.setValue(value, Translator.unit());
  }

  public X getXUnit() {
    return x.getUnitValue();
  }

  @Override
  public double getY(final SystemUnits unit) {
    return y.getUnitValue().getValue(unit);
  }

  @Override
  public String getYValue(final SystemUnits unit) {
    return y.getValue(unit);
  }

  /**
   * @param value the value of y, read as it stands: {@code unit} is the system it is given in
   */
  @Override
  public void setY(final Y value, final SystemUnits unit) {
    y.setValue(rawValue(value), unit);
  }

  /**
   * @param value the text of y in the current unit system
   */
  public void setY(final String value) {
    y.setValue(value, Translator.unit());
  }

  public Y getYUnit() {
    return y.getUnitValue();
  }

  void convertUnit(final SystemUnits unit) {
    x.convertUnit(unit);
    y.convertUnit(unit);
  }

  void check() {
    x.check(() -> xFactory);
    y.check(() -> yFactory);
  }

  // the constructors of the unit values (X(String)) take the text as SI, so the number stands unconverted in SI
  private static String rawValue(final UnitValue value) {
    return value.getValue(SystemUnits.SI, dsf);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof Item)) return false;
    final Item<?, ?> item = (Item<?, ?>) o;
    return Objects.equals(x, item.x) && Objects.equals(y, item.y);
  }

  @Override
  public int hashCode() {
    return Objects.hash(x, y);
  }

  @Override
  public String toString() {
    return "Item{x=" + x + ", y=" + y + '}';
  }
}
