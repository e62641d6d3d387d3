/*
 * Holds static helpers that read a function's item coordinates in SI units into arrays and flatten
 * a catalogue tree depth-first.
 */
package de.syvalio.db.actions;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.db.data.Function;
import de.syvalio.db.model.Catalogue;

import java.util.ArrayList;
import java.util.List;

public final class DBObjectHelper {

    private DBObjectHelper() {

    }

    public static double[] getXValues(Function<?, ?> function) {
        int func_len = function.getItems().size();
        // The array always has at least one slot, so an empty function yields a single 0.0 instead
        // of an empty array.
        double[] func_x = new double[Math.max(func_len, 1)];
        for (int i = 0; i < func_len; i++) {
            func_x[i] = function.getItems().get(i).getX(SystemUnits.SI);
        }
        return func_x;
    }

    public static double[] getYValues(Function<?, ?> function) {
        int func_len = function.getItems().size();
        double[] func_y = new double[Math.max(func_len, 1)];
        for (int i = 0; i < func_len; i++) {
            func_y[i] = function.getItems().get(i).getY(SystemUnits.SI);
        }
        return func_y;
    }

    /**
     * Returns the tree in pre-order: the catalogue first, then each child's subtree in getChildren
     * order. For example, a root with children A (which has child A1) and B gives root, A, A1, B.
     * Recursion is as deep as the tree.
     */
    public static List<Catalogue> getCatAndChildren(Catalogue catalogue) {
        List<Catalogue> catalogues = new ArrayList<>();
        catalogues.add(catalogue);
        for (Catalogue cat : catalogue.getChildren()) {
            catalogues.addAll(getCatAndChildren(cat));
        }
        return catalogues;
    }
}
