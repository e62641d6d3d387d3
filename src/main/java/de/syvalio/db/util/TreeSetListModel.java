/*
 * Exposes a sorted, duplicate-free set as a Swing list model, so a list shows its elements in
 * natural or comparator order. Positions are not stored: each index lookup walks the set from its
 * start, and adding or removing fires the interval event at the element's position in sort order.
 */
package de.syvalio.db.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractListModel;

public class TreeSetListModel<E> extends AbstractListModel<E> {

    private static final long serialVersionUID = 3736101277844084554L;

    /**
     * Backing TreeSet; its iteration order defines every list index that is reported to listeners.
     */
    private final Set<E> delegate;

    public TreeSetListModel() {
        this.delegate = new TreeSet<>();
    }

    public TreeSetListModel(final Comparator<? super E> comparator) {
        this.delegate = new TreeSet<>(comparator);
    }

    @Override
    public int getSize() {
        return this.delegate.size();
    }

    public boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    @Override
    public E getElementAt(final int index) {
        // An index at or past the size fails with the size in the message, e.g. "5 >= 3".
        if (index >= this.delegate.size()) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + this.delegate.size());
        }

        int i = 0;
        for (E next : this.delegate) {
            if (i++ == index) {
                return next;
            }
        }

        throw new IllegalStateException("should not happen");
    }

    public boolean addElement(E element) {
        // Set.add returns false for an element the set already holds, by equals or by the
        // comparator, and then no event is fired.
        boolean ret = this.delegate.add(element);

        if (ret) {
            // The index is looked up after insertion, because the sort order decides where the
            // element lands.
            int index = indexOf(element);
            fireIntervalAdded(this, index, index);
        }

        return ret;
    }
    
    public boolean contains(E element) {
        return delegate.contains(element);
    }

    public int indexOf(E element) {
        int i = 0;
        for (E next : this.delegate) {
            if (next.equals(element)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Walks to the index-th element and removes it through the iterator; an index outside 0 to
     * size-1 matches nothing and yields false.
     */
    public boolean remove(int index) {
        int i = 0;
        for (Iterator<E> iterator = this.delegate.iterator(); iterator.hasNext();) {
            iterator.next();
            if (i++ == index) {
                iterator.remove();
                fireIntervalRemoved(this, index, index);

                return true;
            }
        }

        return false;
    }

    public boolean remove(E element) {
        int i = 0;
        for (Iterator<E> iterator = this.delegate.iterator(); iterator.hasNext(); i++) {
            E next = iterator.next();
            if (next.equals(element)) {
                iterator.remove();
                fireIntervalRemoved(this, i, i);

                return true;
            }
        }

        return false;
    }

    /**
     * Returns the live backing set, so changes made through it fire no list events.
     */
    public Collection<E> elements() {
        return this.delegate;
    }
}
