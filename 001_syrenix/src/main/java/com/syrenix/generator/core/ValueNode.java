/*
 * File attachment carrying a GOMElementImpl value; the copying constructor shares the source's
 * value object instead of duplicating it.
 */
package com.syrenix.generator.core;

public final class ValueNode extends FileAttachment {
	public GOMElementImpl value;

	public ValueNode(GOMElementImpl value) {
		super();
		this.value = value;
	}

	public ValueNode(GOMElementImpl value, String source) {
		super(source);
		this.value = value;
	}

	public ValueNode(ValueNode source, String param) {
		super(source, param);
		value = source.value;
	}
}
