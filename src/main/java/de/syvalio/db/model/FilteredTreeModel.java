package de.syvalio.db.model;

import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * tree-wrapper to show only specified parts of the underlying tree
 *
 * @param <E> the TreeNode class of this model
 */
public abstract class FilteredTreeModel<E extends TreeNode> extends DefaultTreeModel {

	private static final Logger	logger				= LoggerFactory.getLogger(FilteredTreeModel.class);
	private static final long	serialVersionUID	= 1L;

	/**
	 * similar to super constructor
	 *
	 * @param root node of the tree
	 */
	protected FilteredTreeModel(final E root) {
		super(root);
	}

	/**
	 * test whether this item should be hidden in the filtered list
	 * a filter will alter {@link #getChild(Object, int)}, {@link #getChildCount(Object)},
	 * {@link #getIndexOfChild(Object, Object)} and {@link #isLeaf(Object)}
	 *
	 * @param item item to check
	 * @return true if item should not be visible, false otherwise
	 */
	protected abstract boolean shouldHide(E item);

	/**
	 * Objects that are not TreeNodes are never hidden.
	 */
	private boolean shouldHide(final Object o) {
		if (o instanceof TreeNode) {
			@SuppressWarnings("unchecked") final E item = (E) o;
			return shouldHide(item);
		} else {
			return false;
		}
	}

	@Override
	public TreeNode getChild(final Object parent, final int index) {
		final TreeNode parentCat = (TreeNode) parent;
		if (!shouldHide(parentCat)) {
			// The filtered index is mapped to the real child, e.g. children A, B (hidden), C:
			// filtered index 1 gives real index 2.
			return parentCat.getChildAt(convertIndex(parentCat, index));
		} else {
			logger.warn("illegal state for: {} at index: {}", parent, index);
			// Under a hidden parent the index is used unmapped.
			return parentCat.getChildAt(index);
		}
	}

	/**
	 * @param parent to access all children
	 * @param index  original index item in filtered list
	 * @return index item in unfiltered (super) list
	 */
	private int convertIndex(final TreeNode parent, final int index) {
		int count = 0;
		int realIndex = 0;
		for (final Enumeration<?> children = parent.children(); children.hasMoreElements(); ) {
			final Object child = children.nextElement();
			if (!shouldHide(child)) {
				if (count == index) {
					return realIndex;
				} else {
					count++;
				}
			}
			realIndex++;
		}
		// An index past the visible children comes back unchanged.
		return index;
	}

	@Override
	public int getChildCount(final Object parent) {
		if (!shouldHide(parent)) {
			@SuppressWarnings("unchecked") final E node = (E) parent;
			int count = 0;
			for (final Enumeration<?> children = node.children(); children.hasMoreElements(); ) {
				final Object child = children.nextElement();
				if (!shouldHide(child)) {
					count++;
				}
			}
			return count;
		} else {
			// A hidden parent reports -1 children.
			return -1;
		}
	}

	@Override
	public int getIndexOfChild(final Object parent, final Object childItem) {
		if (!shouldHide(parent)) {
			@SuppressWarnings("unchecked") final E node = (E) parent;
			int count = 0;
			for (final Enumeration<?> children = node.children(); children.hasMoreElements(); ) {
				final Object child = children.nextElement();
				if (!shouldHide(child)) {
					if (child.equals(childItem)) {
						return count;
					} else {
						count++;
					}
				}
			}
		}
		return -1; // no index available in filtered list
	}

	/*
	 * @see javax.swing.tree.DefaultTreeModel#isLeaf(java.lang.Object)
	 */
	@Override
	public boolean isLeaf(final Object node) {
		// A hidden node is shown as a leaf, so its children are never asked for.
		return shouldHide(node) || super.isLeaf(node);
	}

	@Override
	public void nodeChanged(final TreeNode tn) {
		if (!shouldHide(tn)) {
			filteredNodeChanged(tn);
		}
	}

	@Override
	public void nodeStructureChanged(final TreeNode tn) {
		if (!shouldHide(tn)) {
			super.nodeStructureChanged(tn);
		}
	}

	private void filteredNodeChanged(final TreeNode node) {
		if ((this.listenerList == null) || (node == null)) {
			return;
		}
		final TreeNode parent = node.getParent();
		if (parent != null) {
			// This is the filtered index; a hidden child yields -1 and sends no event.
			final int anIndex = getIndexOfChild(parent, node);
			if (anIndex != -1) {
				nodesChanged(parent, new int[] {anIndex});
			}
		} else if (node.equals(getRoot())) {
			// The root has no parent, so the change is fired with null indices.
			nodesChanged(node, null);
		}
	}

	@Override
	public void nodesChanged(final TreeNode node, final int[] childIndices) {
		if (node != null) {
			final Object[] children = convertToObjects(node, childIndices);
			if (children != null){
				if (children.length > 0) {
					fireTreeNodesChanged(this, getPathToRoot(node), childIndices, children);
				}
			}else if (node.equals(getRoot())) {
				fireTreeNodesChanged(this, getPathToRoot(node), null, null);
			}
		}
	}

	@Nullable
	private Object[] convertToObjects(final TreeNode node, @Nullable final int[] childIndices) {
		if (childIndices == null) {
			return null;
		} else {
			// childIndices are filtered indices and are resolved through getChild.
			return Arrays.stream(childIndices).mapToObj(i -> getChild(node, i)).toArray();
		}
	}

}
