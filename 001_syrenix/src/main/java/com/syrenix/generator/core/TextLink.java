/*
 * Link target whose text is trimmed on construction and whose kind is 1.
 */
package com.syrenix.generator.core;

public final class TextLink extends LinkTarget {
	public String text;

	public TextLink(String text) {
		this.text = text.trim();
	}

	public int kind() {
		return 1;
	}
}
