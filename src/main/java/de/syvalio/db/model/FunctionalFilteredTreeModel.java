/*
 * Filtered tree model whose hiding rule is a Predicate given at construction. A node is hidden
 * whenever the predicate returns true for it.
 */
package de.syvalio.db.model;

import java.util.function.Predicate;

import javax.swing.tree.TreeNode;

public class FunctionalFilteredTreeModel<E extends TreeNode> extends FilteredTreeModel<E> {

	private static final long	serialVersionUID	= 1L;
	/**
	 * Tested on every filter query, so it should not depend on state that changes while the tree
	 * is shown.
	 */
	private final Predicate<E>	shouldHide;

	public FunctionalFilteredTreeModel(final E root, final Predicate<E> shouldHide) {
		super(root);
		this.shouldHide = shouldHide;
	}

	@Override
	protected boolean shouldHide(final E item) {
		return this.shouldHide.test(item);
	}


}
