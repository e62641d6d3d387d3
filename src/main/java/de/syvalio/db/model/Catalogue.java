/*
 * Models a named, numbered catalogue as a node in a Swing tree, holding its datasource, a deleted
 * flag and an ordered list of child catalogues. Children attached through addChild, insert or the
 * varargs constructor get this catalogue as their parent, and the remove methods clear that link
 * again. The copy constructor deep-copies the subtree, but gives the copy only a childless copy of
 * the original parent. Search, containment, sorting and streaming all walk the subtree
 * recursively, matching catalogues by id.
 */
package de.syvalio.db.model;

import de.syvalio.db.global.DBConfig;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.Datasource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.Nullable;

public class Catalogue implements MutableTreeNode {
    private int id;
    private String name;
    private boolean deleted = false;
    private final List<Catalogue> children;
    @Nullable
    private Catalogue parent;
    private Datasource datasource;

    /**
     * Each child is copied recursively and re-parented to this copy. The parent becomes a flat
     * copy, so walking up from the copy never reaches the original tree.
     */
    public Catalogue(Catalogue copy) {
        this(copy.id, copy.name, copy.deleted, copy.datasource);
        copy.getChildren().stream()
                .map(Catalogue::new)
                .forEach(this::addChild);
        parent = flatCopy(copy.parent);
    }

    public Catalogue(int id, String name, Datasource datasource) {
        this(id, name, false, datasource);
    }

    /**
     * A null name is rejected here with a NullPointerException, whereas setName silently ignores
     * null.
     */
    public Catalogue(int id, String name, boolean isDeleted, Datasource datasource) {
        this.id = id;
        this.name = Objects.requireNonNull(name, "name must not be null");
        this.deleted = isDeleted;
        this.children = new ArrayList<>();
        this.datasource = datasource;
    }

    public Catalogue(int id, String name, Datasource datasource, int versionId, Catalogue... children) {
        this.id = id;
        this.name = Objects.requireNonNull(name, "name must not be null");
        this.datasource = datasource;
        this.children = new ArrayList<>(Arrays.asList(children));
        // Each given child gets this catalogue as its parent.
        this.children.forEach(child -> child.setParent(this));
    }

    /**
     * Similar to {@link Catalogue#Catalogue(Catalogue)} but set children list to an empty list
     *
     * @param copy the catalogue to be copied
     * @return copied catalogue without children
     */
    @Nullable
    private static Catalogue flatCopy(@Nullable Catalogue copy) {
        if (copy == null) {
            return null;
        } else {
            return new Catalogue(copy.id, copy.name, copy.datasource);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDatasource(Datasource datasource) {
        this.datasource = datasource;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (name != null)
            this.name = name;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        // Marks the whole subtree, since each child applies the same flag to its own children.
        this.deleted = deleted;
        children.forEach(catalogue -> catalogue.setDeleted(deleted));
    }

    public Datasource getDatasource() {
        return datasource;
    }

    @Override
    public String toString() {
        return name;
    }

    public synchronized void addChild(Catalogue child) {
        children.add(child);
        child.setParent(this);
    }

    /**
     * The view is read-only, so changes go through addChild, insert and remove, which keep the
     * parent links in step.
     */
    public Collection<Catalogue> getChildren() {
        return Collections.unmodifiableCollection(children);
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Catalogue)) {
            return false;
        }
        Catalogue catalogue = (Catalogue) o;
        // Two catalogues are equal only when their ids, datasources and full child lists match, so
        // the children are compared recursively.
        return id == catalogue.id
                && Objects.equals(datasource, catalogue.datasource)
                && Objects.equals(children, catalogue.children);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, datasource);
    }

    @Override
    public void insert(MutableTreeNode child, int index) {
        Catalogue catalogue;
        // Nodes that are not catalogues are ignored without error.
        if (child instanceof Catalogue) {
            catalogue = (Catalogue) child;
            children.add(index, catalogue);
            child.setParent(this);
        }
    }

    @Override
    public void remove(int index) {
        // A bad index throws IndexOutOfBoundsException before any parent link is touched.
        Catalogue removed = children.remove(index);
        removed.setParent(null);
    }

    @Override
    public void remove(MutableTreeNode node) {
        // The parent link is cleared only when the node was actually in this list; a node that is
        // not a catalogue makes the cast throw ClassCastException.
        if (children.remove((Catalogue) node)) {
            node.setParent(null);
        }
    }

    @Override
    public void setUserObject(Object value) {
        // Only string values are taken, and they become the new name; any other value is ignored.
        if (value instanceof String) {
            setName((String) value);
        }
    }

    @Override
    public void removeFromParent() {
        if (parent != null) {
            parent.remove(this);
        }
    }

    @Override
    public void setParent(MutableTreeNode newParent) {
        this.parent = (Catalogue) newParent;
    }

    @Override
    public Catalogue getChildAt(int childIndex) {
        return children.get(childIndex);
    }

    @Override
    @Nullable
    public Catalogue getParent() {
        return parent;
    }

    @Override
    public int getIndex(TreeNode node) {
        // Matching uses equals, so it compares id, datasource and subtree rather than identity;
        // the result is -1 when no child matches.
        for (int i = 0; i < children.size(); i++) {
            Catalogue catalogue = children.get(i);
            if (catalogue.equals(node)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean getAllowsChildren() {
        return false;
    }

    @Override
    public boolean isLeaf() {
        // The thermal-only node from the shared connection counts as a leaf when the configuration
        // hides it, which keeps its children out of view.
        if (this.equals(DBConnection.getInstance().getOnlyThermDBNode())) {
            return DBConfig.hideOnlyThermal() || children.isEmpty();
        }
        return children.isEmpty();
    }

    @Override
    public Enumeration children() {
        return Collections.enumeration(children);
    }

    /**
     * Search the catalogue tree for a catalogue with the specified id.
     *
     * @param id the id of the catalogue
     * @return all catalogues within the tree that match the {id}
     */
    public Collection<Catalogue> searchById(int id) {
        return searchParentById(this, id);
    }

    public static Collection<Catalogue> searchParentById(Catalogue parent, int id) {
        List<Catalogue> ret = new ArrayList<>();
        // Every match in the subtree is collected, this node included, so duplicate ids give
        // several results and an empty list means no match.
        if (parent.id == id) {
            ret.add(parent);
        }
        for (Catalogue catalogue : parent.getChildren()) {
            ret.addAll(searchParentById(catalogue, id));
        }
        return ret;
    }

    public boolean contains(Catalogue catalogue) {
        return parentContains(this, catalogue);
    }

    public static boolean parentContains(Catalogue parent, Catalogue catalogue) {
        // Matches by id alone and returns at the first hit in pre-order.
        boolean contains = parent.id == catalogue.id;
        if (!contains) {
            for (Catalogue cat : parent.getChildren()) {
                if (parentContains(cat, catalogue)) {
                    return true;
                }
            }
        }
        return contains;
    }

    /**
     * Sort all levels of the catalogue tree in an ascending and case-insensitive order.
     */
    public synchronized void sort() {
        // Each level is sorted by lower-cased name, so 'beta', 'Alpha' becomes 'Alpha', 'beta';
        // every child then sorts its own children.
        children.sort(Comparator.comparing(o -> o.name.toLowerCase()));
        children.forEach(Catalogue::sort);
    }

    public Stream<Catalogue> stream() {
        // Pre-order stream: this node first, then each child's subtree in list order.
        return Stream.concat(Stream.of(this), children.stream().flatMap(Catalogue::stream));
    }
}
