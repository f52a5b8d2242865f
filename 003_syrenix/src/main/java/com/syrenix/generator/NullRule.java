/*
 * A rule step that accepts no element type, never evaluates true and reports zero matches; finish
 * registers it in source.nullRules.
 */
package com.syrenix.generator;

/**
 * Null Rule item. It accepts no element type and matches nothing.
 */
final class NullRule extends StepNode {

	public NullRule() {
		super(null);
	}

	protected void finish() {
		source.nullRules.add(this);
	}

	public int getType() {
		return 1;
	}
	
	boolean accepts(int elementType) {
		return false;
	}

	/**
	 * Enabled for any notifier mode other than 0.
	 */
	boolean isEnabled(final OutputNotifier cb) {
		return cb.getMode() != 0;
	}
	
	boolean evaluate(final ElementPartition aep) {
		return false;
	}

	boolean evaluateWith(final ElementPartition aep, boolean value) {
		return false;
	}

	int countRuleMatches(final ElementPartition aep) {
		return 0;
	}
}
