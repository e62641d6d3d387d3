/*
 * Holds a function as an ordered list of x/y items, delegating every List operation to an internal
 * Items container and adding XML binding, unit conversion and validation. Item and unit creation
 * go through an ItemFactory, which must be set, via the package constructor or setFactory, before
 * items are created or values validated. Validation builds SI range predicates from the runtime
 * type of the x and y units, the HygrothermalFunction id and an optional porosity. It then adds
 * ordering and first-zero rules and collects the failing values. checkInvalidatedAndFire caches
 * the last result and notifies listeners only when it changes, while a tabulated binding tracks
 * whether the function is hand-entered data with more than one point.
 */
package de.syvalio.db.data;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.api.unit.interfaces.UnitValue;
import de.syvalio.db.IFunction;
import de.syvalio.db.IValue;
import de.syvalio.db.global.HygrothermalFunction;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.validator.Validatable;
import de.syvalio.gui.validator.ValidationListener;
import de.syvalio.gui.validator.ValidationListenerHandler;
import de.syvalio.unit.Humidity;
import de.syvalio.unit.Permeability;
import de.syvalio.unit.Porosity;
import de.syvalio.unit.Temperature;
import de.syvalio.unit.Water;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * With NONE access only the annotated getters are bound, in propOrder order; porosity, factory and
 * validation state never appear in XML.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = {"id", "name", "version", "generated", "generationMode", "items"})
public class Function<XUnit extends UnitValue, YUnit extends UnitValue>
        implements IFunction<XUnit, YUnit>, Serializable, Validatable {

    private static final long serialVersionUID = -3182656497170030343L;
    private HygrothermalFunction hygrothermalFunction;
    private String name;
    private String version;
    // Backs isGenerated and feeds the tabulated binding.
    private final BooleanProperty generated = new SimpleBooleanProperty();
    private int generationMode;
    private final Items<XUnit, YUnit> items;
    // Creates items and blank units; null after the public constructor until setFactory runs.
    protected ItemFactory<XUnit, YUnit> factory;
    // Optional upper bound for water-content checks; set only through assign with a porosity.
    private Porosity porosity;
    @XmlTransient
    private final ValidationListenerHandler handler = new ValidationListenerHandler();
    // Last validation result reported to listeners; starting at true means the first check fires
    // only if the function is invalid.
    @XmlTransient
    private boolean validated = true;
    @XmlTransient
    private final BooleanBinding tabulated;

    // Returned boxed for the XML adapter; setGenerated unboxes its argument, so passing null
    // throws NullPointerException.
    @Override
    @XmlElement(name = "Generated")
    @XmlJavaTypeAdapter(MaterialData.BooleanAdapter.class)
    public Boolean isGenerated() {
        return generated.get();
    }

    @Override
    public void setGenerated(Boolean generated) {
        this.generated.set(generated);
    }

    // The new item carries this function's factory, so factory must be set first.
    @Override
    public Item<XUnit, YUnit> createItem() {
        return new Item<>(factory);
    }

    // Copies the items whose SI y is non-zero and, if any remain, appends an end point at x =
    // porosity * 1000 with this function's last y. Example: items (0,0), (50,2), (100,5) with
    // porosity 0.4 give (50,2), (100,5), (400,5). Uses the porosity argument, not the stored
    // field, and the copy shares this factory.
    public Function<XUnit, YUnit> getCoordLog10(Porosity porosity) {
        Function<XUnit, YUnit> coordLog10 = new Function<>(factory);
        coordLog10.name = "coordLog10";
        for (int i = 0; i < size(); i++)
            if (get(i).getY(SystemUnits.SI) != 0)
                coordLog10.addItem(get(i).getXUnit(), get(i).getYUnit());
        if (coordLog10.size() > 0) {
            XUnit xUnit = factory.createXUnit();
            xUnit.setValue(porosity.getValue(SystemUnits.SI).doubleValue() * 1000, SystemUnits.SI);
            coordLog10.addItem(xUnit, get(size() - 1).getYUnit());
        }
        return coordLog10;
    }

    @Override
    public void assign(IFunction<XUnit, YUnit> function) {
        // Skipped when equal by equals below, which ignores the name, so a source differing only
        // in name leaves this name as it is.
        if (!Objects.equals(this, function)) {
            assignInternal(function);
        }
    }

    @Override
    public void assign(IFunction<XUnit, YUnit> function, Porosity porosity) {
        if (!Objects.equals(this, function)) {
            assignInternal(function);
        }
        // Porosity is stored even when the functions are equal, so validation bounds follow the
        // latest call.
        assignPorosity(porosity);
    }

    private void assignInternal(IFunction<XUnit, YUnit> function) {
        generated.set(function.isGenerated());
        // A Function source replaces id, version, mode, name and items. Any other IFunction only
        // has its items appended to the current ones, which are not cleared first.
        if (function instanceof Function) {
            Function<XUnit, YUnit> function1 = (Function<XUnit, YUnit>) function;
            version = function1.version;
            hygrothermalFunction = function1.hygrothermalFunction;
            generationMode = function1.generationMode;
            name = function1.name;
            items.assign(function1.items);
        } else {
            addAll(function);
        }
    }

    // Values come out in item order, each converted to the given unit system.
    public double[] xValues(SystemUnits unit) {
        return this.stream().mapToDouble(v -> v.getX(unit)).toArray();
    }

    public double[] yValues(SystemUnits unit) {
        return this.stream().mapToDouble(v -> v.getY(unit)).toArray();
    }

    private void assignPorosity(Porosity porosity) {
        this.porosity = porosity;
    }

    Function(ItemFactory<XUnit, YUnit> factory) {
        // this() must run first so items and the tabulated binding exist before the factory is
        // stored.
        this();
        this.factory = factory;
    }

    public Function() {
        this.items = new Items<>();
        // Tabulated means hand-entered data with at least two points; the binding recomputes when
        // the generated flag or the observable item list changes.
        this.tabulated = Bindings.createBooleanBinding(() -> !generated.get() && size() > 1,
                new Observable[]{generated, items.getItems()});
    }

    // Setter for the XML id attribute read through getId.
    public void setId(HygrothermalFunction id) {
        this.hygrothermalFunction = id;
    }

    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(HygrothermalFunction.HygrothermalFunctionAdapter.class)
    public HygrothermalFunction getId() {
        return hygrothermalFunction;
    }

    @XmlAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlAttribute
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @XmlElement(name = "GenerationMode")
    public int getGenerationMode() {
        return generationMode;
    }

    public void setGenerationMode(int generationMode) {
        this.generationMode = generationMode;
    }

    @XmlElement(name = "Items")
    public Items<XUnit, YUnit> getItems() {
        return items;
    }

    // The field is final, so the container created in the constructor, which the tabulated binding
    // depends on, is kept and filled from the argument.
    public void setItems(Items<XUnit, YUnit> items) {
        this.items.assign(items);
    }

    @Override
    public void convertUnit(SystemUnits unit) {
        items.convertUnit(unit);
    }

    @Override
    public void check() {
        items.check();
    }

    @Override
    public int size() {
        // This and the following List methods delegate straight to the items container.
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return items.contains(o);
    }

    @Override
    @NotNull
    public Iterator<Item<XUnit, YUnit>> iterator() {
        return items.iterator();
    }

    @Override
    @NotNull
    public Item<XUnit, YUnit>[] toArray() {
        return items.toArray();
    }

    @Override
    @NotNull
    public <T> T[] toArray(@NotNull T[] a) {
        return items.toArray(a);
    }

    @Override
    public boolean remove(Object o) {
        return items.remove(o);
    }

    @Override
    public boolean containsAll(@NotNull Collection c) {
        return items.containsAll(c);
    }

    @Override
    public boolean addAll(@NotNull Collection<? extends Item<XUnit, YUnit>> c) {
        return items.addAll(c);
    }

    @Override
    public boolean removeAll(@NotNull Collection<?> c) {
        return items.removeAll(c);
    }

    @Override
    public boolean retainAll(@NotNull Collection<?> c) {
        return items.retainAll(c);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public boolean addAll(int index, @NotNull Collection<? extends Item<XUnit, YUnit>> c) {
        return items.addAll(index, c);
    }

    @Override
    public Item<XUnit, YUnit> get(int index) {
        return items.get(index);
    }

    @Override
    public Item<XUnit, YUnit> set(int index, Item<XUnit, YUnit> element) {
        return items.set(index, element);
    }

    @Override
    public void add(int index, Item<XUnit, YUnit> element) {
        items.add(index, element);
    }

    public void addEmptyItem(int index) {
        // Inserts a new item at index whose x and y are both set from the text "0".
        Item<XUnit, YUnit> item = createItem();
        item.setX("0");
        item.setY("0");
        items.add(index, item);
    }

    @Override
    public boolean add(Item<XUnit, YUnit> element) {
        return items.add(element);
    }

    @Override
    public Item<XUnit, YUnit> remove(int index) {
        return items.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return items.lastIndexOf(o);
    }

    @Override
    @NotNull
    public ListIterator<Item<XUnit, YUnit>> listIterator() {
        return items.listIterator();
    }

    @Override
    @NotNull
    public ListIterator<Item<XUnit, YUnit>> listIterator(int index) {
        return items.listIterator(index);
    }

    @Override
    @NotNull
    public List<Item<XUnit, YUnit>> subList(int fromIndex, int toIndex) {
        return items.subList(fromIndex, toIndex);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Function)) return false;
        Function<?, ?> function = (Function<?, ?>) o;

        // Compares id, generated flag, mode, version and items; name and porosity are not part of
        // equality, matching hashCode.
        return hygrothermalFunction == function.hygrothermalFunction &&
                isGenerated().equals(function.isGenerated()) &&
                generationMode == function.generationMode &&
                Objects.equals(version, function.version) &&
                Objects.equals(items, function.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hygrothermalFunction, version, isGenerated(), generationMode, items);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("hygrothermalFunction=");
        sb.append(hygrothermalFunction);
        sb.append(", name='").append(name).append('\'');
        sb.append(", generated=").append(isGenerated());
        sb.append('}');
        return sb.toString();
    }

    public void setFactory(ItemFactory<XUnit, YUnit> itemFactory) {
        // Also pushes the factory into every existing item, so items created earlier share it.
        factory = itemFactory;
        for (Item<XUnit, YUnit> aItem : items.getItems())
            aItem.factory = itemFactory;
    }

    public XUnit getXUnit() {
        // Each call creates a fresh unit; the validation predicates use it only for its runtime
        // type.
        return factory.createXUnit();
    }

    public YUnit getYUnit() {
        return factory.createYUnit();
    }

    @Override
    public boolean isValidated() {
        // Generated functions skip all value checks.
        return isGenerated() || (isValidX() && isValidY());
    }

    private boolean isValidX() {
        return invalidValuesX().isEmpty();
    }

    // Collects invalid x values from three rules. The first is values outside the SI range,
    // reported in the display unit from Translator.unit(). The second is values breaking strictly
    // increasing order. The third applies for MOISTURE_STORAGE,
    // WATER_VAPOUR_DIFFUSION_RESISTANCE_FACTOR and THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT: a
    // first x that is not zero.
    private Collection<Double> invalidValuesX() {
        Collection<Double> invalid = items.getItems().stream()
                .map(Item::getXUnit)
                .filter(validXPredicateSI().negate())
                .map(unit -> unit.getValue(Translator.unit()).doubleValue())
                .collect(Collectors.toList());
        // Strict order: equal neighbours also fail, so x = 0, 10, 10 reports 10.
        invalid.addAll(findNonMonotonicallyIncreasing(items.getItems().stream().mapToDouble(IValue::getX).toArray(), true));
        if (this.hygrothermalFunction == HygrothermalFunction.MOISTURE_STORAGE
                || this.hygrothermalFunction == HygrothermalFunction.WATER_VAPOUR_DIFFUSION_RESISTANCE_FACTOR
                || this.hygrothermalFunction == HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT) {
            if (!items.isEmpty()) {
                invalid.addAll(findNoFirstZeroEntry(items.getItems().get(0).getX()));
            }
        }
        return invalid;
    }

    private boolean isValidY() {
        return invalidValuesY().isEmpty();
    }

    // Y rules: the SI range check always, strictly increasing order only for MOISTURE_STORAGE and
    // ENTHALPY, and a zero first y only for MOISTURE_STORAGE.
    private Collection<Double> invalidValuesY() {
        Collection<Double> invalid = items.getItems().stream()
                .map(Item::getYUnit)
                .filter(validYPredicateSI().negate())
                .map(unit -> unit.getValue(Translator.unit()).doubleValue())
                .collect(Collectors.toList());
        if (this.hygrothermalFunction == HygrothermalFunction.MOISTURE_STORAGE
                || this.hygrothermalFunction == HygrothermalFunction.ENTHALPY) {
            invalid.addAll(findNonMonotonicallyIncreasing(items.getItems().stream().mapToDouble(IValue::getY).toArray(), true));
        }
        if (this.hygrothermalFunction == HygrothermalFunction.MOISTURE_STORAGE) {
            if (!items.isEmpty()) {
                invalid.addAll(findNoFirstZeroEntry(items.getItems().get(0).getY()));
            }
        }
        return invalid;
    }

    public BooleanBinding tabulatedProperty() {
        return tabulated;
    }

    public boolean isTabulated() {
        return tabulated.get();
    }

    static boolean isIncreasing(double[] values) {
        // True when no value is lower than its predecessor; equal neighbours are allowed.
        return findNonMonotonicallyIncreasing(values).isEmpty();
    }

    static Collection<Double> findNonMonotonicallyIncreasing(double[] values) {
        return findNonMonotonicallyIncreasing(values, false);
    }

    // Collects the values that break the (strictly) increasing order.
    static Collection<Double> findNonMonotonicallyIncreasing(double[] values, boolean strictly) {
        Set<Double> failed = new HashSet<>();
        // max holds the predecessor at the last break, not the running maximum, and later values
        // below it are also reported. Example, strict: 1, 3, 2, 2.5, 4 breaks at 3 > 2, adding 3
        // and 2, then adds 2.5 because it is under 3, while 4 passes, giving {3, 2, 2.5}.
        double max = -Double.MAX_VALUE;
        for (int i = 1; i < values.length; i++) {
            if (values[i - 1] > values[i] || (strictly && values[i - 1] >= values[i])) {
                max = values[i - 1];
                failed.add(max);
                failed.add(values[i]);
            } else if (max > values[i]) {
                failed.add(values[i]);
            }
        }
        return failed;
    }

    static Collection<Double> findNoFirstZeroEntry(double value) {
        // Returns the value in a set when it is not zero, else an empty set; -0.0 counts as zero.
        Set<Double> failed = new HashSet<>();
        if (value != 0.0) {
            failed.add(value);
        }
        return failed;
    }

    private Predicate<XUnit> validXPredicateSI() {
        // Builds the SI range test from the x unit type: temperature may be negative, everything
        // else must be at least 0, relative humidity at most 1 and water content at most 1000.
        Predicate<XUnit> predicate = v -> true;
        if (!(getXUnit() instanceof Temperature)) {
            predicate = predicate.and(v -> v.getValue(SystemUnits.SI).doubleValue() >= 0d);
        }
        if (getXUnit() instanceof Humidity.Relative) {
            predicate = predicate.and(v -> v.getValue(SystemUnits.SI).doubleValue() <= 1d);
        }
        if (getXUnit() instanceof Water.Content) {
            predicate = predicate.and(v -> v.getValue(SystemUnits.SI).doubleValue() <= 1000d);
            // For these functions a known porosity tightens the water-content cap to porosity *
            // 1000, e.g. 0.3 gives 300.
            if ((this.hygrothermalFunction == HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_SUCTION
                    || this.hygrothermalFunction == HygrothermalFunction.LIQUID_TRANSPORT_COEFFICIENT_REDISTRIBUTION
                    || this.hygrothermalFunction == HygrothermalFunction.THERMAL_CONDUCTIVITY_MOISTURE_DEPENDENT)
                    && porosity != null) {
                predicate = predicate.and(v -> v.getValue(SystemUnits.SI).doubleValue() <= porosity.getValue(SystemUnits.SI).doubleValue() * 1000);
            }
        }
        return predicate;
    }

    private Predicate<YUnit> validYPredicateSI() {
        // Y must be at least 0, water content at most 1000 and permeability strictly positive.
        Predicate<YUnit> predicate = v -> v.getValue(SystemUnits.SI).doubleValue() >= 0d;
        if (getYUnit() instanceof Water.Content) {
            predicate = predicate.and(v -> v.getValue(SystemUnits.SI).doubleValue() <= 1000d);
            // For MOISTURE_STORAGE the porosity cap is strict: with porosity 0.3 a y of exactly
            // 300 fails.
            if (this.hygrothermalFunction == HygrothermalFunction.MOISTURE_STORAGE
                    && porosity != null) {
                predicate = predicate.and(v -> v.getValue(SystemUnits.SI).doubleValue() < porosity.getValue(SystemUnits.SI).doubleValue() * 1000);
            }
        }
        if (getYUnit() instanceof Permeability) {
            predicate = predicate.and(v -> v.getValue(SystemUnits.SI).doubleValue() > 0d);
        }
        return predicate;
    }

    @Override
    public void addValidationListener(ValidationListener listener) {
        handler.addValidationListener(listener);
    }

    @Override
    public void removeValidationListener(ValidationListener listener) {
        handler.removeValidationListener(listener);
    }

    public Duplicate checkInvalidatedAndFire() {
        // Re-runs validation, notifies listeners only when the result differs from the last one
        // reported, and returns the current invalid x and y values.
        boolean validated = isValidated();
        if (validated != this.validated) {
            this.validated = validated;
            handler.fireValidationChanged(validated);
        }
        invalidValuesY().addAll(invalidValuesY());
        // Both sets are computed afresh here, so they reflect the items at the time of this call.
        return new Duplicate(invalidValuesX(), invalidValuesY());
    }

}
