/*
 * Pooled attribute iterator. obtain reuses a node from GenerationState.attributePool, or creates
 * one when the pool is empty, and binds it to an ElementAttribute. release clears that binding and
 * pushes the node back, so a node must not be touched after release.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GOMAttribute;

public final class AttributeNode extends AbstractGOMIterator {
	private ElementAttribute parent = null;

	private AttributeNode() {}

	static AttributeNode obtain(
		AbstractGOMIterator source,
		ElementAttribute supply) {
		AttributeNode node =
			(AttributeNode) GenerationState.attributePool.pop();
		if (node == null)
			node = new AttributeNode();

		node.initFromParent(source);
		node.parent = supply;
		return node;
	}

	void finishIteration() {
		// No iteration takes place for attributes
		items = null;
	}

	void release() {
		super.release();
		parent = null;
		GenerationState.attributePool.push(this);
	}

	ElementAttribute getDefaultNode() {
		return parent;
	}

	public GOMAttribute getAttr() {
		return parent;
	}

	public Object getValue() {
		return currentItem;
	}
}
