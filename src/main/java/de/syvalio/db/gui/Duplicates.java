/*
 * Supplies, per column index, the numeric values that DuplicateCellRenderer paints as duplicates.
 */
package de.syvalio.db.gui;

import java.util.Collection;

@FunctionalInterface
public interface Duplicates {
    Collection<Double> duplicates(int column);
}
