/*
 * Named, numbered material property whose value is text held in a StringUnit of U. The id selects
 * the unit factory through ScalarFactory.factoryForID, so setId and the checked constructor keep
 * factory and id in step. Every value passes through cleanValue; the public setter reads text in
 * the translator's unit, while the XML setter passes a null unit. XML writes id, name, unit and
 * value in that order.
 */
package de.syvalio.db.data;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.db.util.ValueAdapter;
import de.syvalio.gui.translation.Translator;

import java.io.Serializable;
import java.util.Objects;

import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = {"id", "name", "unit", "valueIntern"})
public class Scalar<U extends UnitValue> implements Serializable, Cloneable {

	private static final long serialVersionUID = 8265993759968282814L;

	private int id;

	private String name;

	private String unitName;

	private final StringUnit<U> val;

	// Sets the factory but leaves id at 0.
	Scalar(UnitFactory<U> factory) {
		this();
		val.setFactory(factory);
	}

	Scalar(UnitFactory<U> factory, int id) {
		this();
		// For example, conductivityFactory with id 15 passes because ids 4 and 15 share that
		// factory, while densityFactory with id 2 throws.
		if (!Objects.equals(factory, ScalarFactory.factoryForID(id))) {
			throw new IllegalArgumentException("the factory and id do not correspond");
		}
		val.setFactory(factory);
		this.id = id;
	}

	public Scalar() {
		// Starts at "-1" with no unit and no factory.
		val = new StringUnit<>("-1", null);
	}

	void copy(Scalar<? extends UnitValue> scalar) {
		// The cast is unchecked under erasure, so a Scalar of another unit type is accepted; only
		// the value is copied, not id, name or unit.
		StringUnit<U> val = (StringUnit<U>) scalar.val;
		this.val.copy(val);
	}

	public void setId(int id) {
		this.id = id;
		// The id is assigned before the factory lookup, so an unknown id stays stored even though
		// factoryForID throws.
		val.setFactory(factoryForID());
	}

	@XmlAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUnit(String unit) {
		unitName = unit;
	}

	@XmlAttribute(name = "value")
	@XmlJavaTypeAdapter(ValueAdapter.class)
	private String getValueIntern() {
		return getValue();
	}

	// Setter half of the XML "value" property, reading the text with a null unit.
	private void setValueIntern(String val) {
		setVal(cleanValue(val), null);
	}

	public String getValue() {
		return val.getValue();
	}

	public void setValue(String value) {
		setVal(cleanValue(value), Translator.unit());
	}

	@NotNull
	private static String cleanValue(String value) {
		String val = value;
		// For example, null, "" and "-1.0" become "-1", "2.0" becomes "2", and "1.50" stays
		// unchanged.
		if (value == null || value.isEmpty() || "-1.0".equals(value)) {
			val = "-1";
		} else if (value.endsWith(".0")) {
			val = value.substring(0, value.length() - 2);
		}
		return val;
	}

	void setVal(String val, SystemUnits unit) {
		this.val.setValue(val, unit);
	}

	public void check() {
		// The method reference passes the id lookup itself rather than a factory resolved now.
		val.check(this::factoryForID);
	}

	@NotNull
	private UnitFactory<U> factoryForID() {
		return (UnitFactory<U>) ScalarFactory.factoryForID(id);
	}

	public U getUnitValue() {
		return val.getUnitValue();
	}

	public StringProperty textProperty() {
		return val.textProperty();
	}

	@XmlAttribute
	private String getUnit() {
		return unitName;
	}

	@XmlAttribute
	public int getId() {
		return id;
	}

	public void convertUnit(SystemUnits unit) {
		val.convertUnit(unit);
		val.convertIfDifferent(Translator.unit());
	}

	public Double getValue(SystemUnits unit) {
		return getUnitValue().getValue(unit);
	}

	// Copies id, name and unit text, and wraps the value in a new StringUnit built from the
	// source's.
	Scalar(Scalar<U> s) {
		id = s.id;
		name = s.name;
		unitName = s.unitName;
		val = new StringUnit<>(s.val);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The check is against raw Scalar, so scalars of different unit types compare by content
		// alone.
		if (!(o instanceof Scalar)) return false;
		Scalar<?> scalar = (Scalar<?>) o;
		return id == scalar.id && Objects.equals(name, scalar.name) && Objects.equals(unitName, scalar.unitName) && Objects.equals(val, scalar.val);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, unitName, val);
	}

	@Override
	public String toString() {
		return "Scalar{" +
				"id=" + id +
				", name='" + name + '\'' +
				", unitName='" + unitName + '\'' +
				", val=" + val +
				'}';
	}
}
