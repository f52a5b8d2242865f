package com.syrenix.render;

import java.util.Enumeration;
import java.util.Vector;

/**
 * One group of ElementNodes made by grouping a collected element list. The group
 * holds the references that were taken on its nodes when they were collected;
 * its first node is the current one, which stands for the whole group when the
 * group is iterated as one item.
 * Instances are pooled in GenerationSession.vectorHolderPool, so every obtained holder must be
 * released exactly once.
 */
public final class PooledVectorHolder {

	/** The first node of the group. */
	ElementNode current;

	private Vector nodes;

	private PooledVectorHolder() {
	}

	/**
	 * Wraps the given group of ElementNodes, reusing a pooled instance when one
	 * is free. The holder takes over the nodes' references.
	 */
	static PooledVectorHolder obtain(Vector group) {
		PooledVectorHolder holder = (PooledVectorHolder) GenerationSession.vectorHolderPool.pop();
		if (holder == null) {
			holder = new PooledVectorHolder();
		}
		holder.nodes = group;
		holder.current = group.isEmpty() ? null : (ElementNode) group.firstElement();
		return holder;
	}

	/**
	 * Returns the first node of the group.
	 */
	public ElementNode getCurrent() {
		return current;
	}

	/**
	 * Enumerates the nodes of the group in their order.
	 */
	public Enumeration elements() {
		return nodes.elements();
	}

	/**
	 * Returns the number of nodes in the group.
	 */
	public int size() {
		return nodes.size();
	}

	/**
	 * Releases the references on the group's nodes, last to first, and returns
	 * this holder to the pool; it must not be used afterwards.
	 */
	void release() {
		int i = nodes.size();
		while (--i >= 0) {
			((ElementNode) nodes.get(i)).release();
		}
		nodes = null;
		current = null;
		GenerationSession.vectorHolderPool.push(this);
	}
}
