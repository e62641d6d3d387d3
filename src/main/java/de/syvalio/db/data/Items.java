/*
 * Holds the points of one hygrothermal function in an observable list and passes the list
 * operations straight through to it, so callers and JavaFX listeners see the same changes. JAXB
 * writes the points as Item elements together with a Count attribute taken from the list size.
 * assign fills the list with copies of another function's points, while convertUnit and check hand
 * the call on to each Item.
 */
package de.syvalio.db.data;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.api.unit.interfaces.UnitValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The points of a function. Not a collection, so that JAXB writes it as one element with its points inside.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class Items<X extends UnitValue, Y extends UnitValue> implements Serializable {

  private static final long serialVersionUID = -1254329417402563357L;

  /**
   * The list is final and handed out live by getItems, so a listener added there stays attached
   * across assign and clear, which change its contents but never replace the list.
   */
  private final ObservableList<Item<X, Y>> items = FXCollections.observableArrayList();

  public Items() {
  }

  @XmlElement(name = "Item")
  public ObservableList<Item<X, Y>> getItems() {
    return items;
  }

  @XmlAttribute(name = "Count")
  private int getCount() {
    return items.size();
  }

  /**
   * Count is written for readers of the file but dropped on reading, because the size follows from
   * the Item elements that JAXB adds to the list.
   */
  private void setCount(final int count) {
  }

  /**
   * Replaces the points by copies of the given ones.
   */
  public void assign(final Items<X, Y> other) {
    // Item::new is Item's copy constructor, so this and other share no point objects and editing
    // one leaves the other unchanged. setAll swaps the contents in a single list change. Assigning
    // an Items to itself works, because the copies are collected before the list is replaced.
    items.setAll(other.items.stream().map(Item::new).collect(Collectors.toList()));
  }

  public void convertUnit(final SystemUnits unit) {
    items.forEach(item -> item.convertUnit(unit));
  }

  public void check() {
    items.forEach(Item::check);
  }

  public int size() {
    return items.size();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  public boolean contains(final Object o) {
    return items.contains(o);
  }

  public Iterator<Item<X, Y>> iterator() {
    return items.iterator();
  }

  @SuppressWarnings("unchecked")
  public Item<X, Y>[] toArray() {
    // A raw Item array is needed because Java cannot create an array of a generic type, which is
    // why the cast is unchecked.
    return items.toArray(new Item[0]);
  }

  public <T> T[] toArray(final T[] a) {
    return items.toArray(a);
  }

  public Item<X, Y> get(final int index) {
    return items.get(index);
  }

  public Item<X, Y> set(final int index, final Item<X, Y> item) {
    return items.set(index, item);
  }

  public boolean add(final Item<X, Y> item) {
    return items.add(item);
  }

  public void add(final int index, final Item<X, Y> item) {
    items.add(index, item);
  }

  public Item<X, Y> remove(final int index) {
    return items.remove(index);
  }

  public boolean remove(final Object o) {
    return items.remove(o);
  }

  public void clear() {
    items.clear();
  }

  public int indexOf(final Object o) {
    return items.indexOf(o);
  }

  public int lastIndexOf(final Object o) {
    return items.lastIndexOf(o);
  }

  public ListIterator<Item<X, Y>> listIterator() {
    return items.listIterator();
  }

  public ListIterator<Item<X, Y>> listIterator(final int index) {
    return items.listIterator(index);
  }

  /**
   * The sublist is a view, so changes made through it reach this list and its listeners.
   */
  public List<Item<X, Y>> subList(final int fromIndex, final int toIndex) {
    return items.subList(fromIndex, toIndex);
  }

  public boolean containsAll(final Collection<?> c) {
    return items.containsAll(c);
  }

  public boolean addAll(final Collection<? extends Item<X, Y>> c) {
    return items.addAll(c);
  }

  public boolean addAll(final int index, final Collection<? extends Item<X, Y>> c) {
    return items.addAll(index, c);
  }

  public boolean removeAll(final Collection<?> c) {
    return items.removeAll(c);
  }

  public boolean retainAll(final Collection<?> c) {
    return items.retainAll(c);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof Items)) return false;
    return Objects.equals(items, ((Items<?, ?>) o).items);
  }

  @Override
  public int hashCode() {
    return Objects.hash(items);
  }
}
