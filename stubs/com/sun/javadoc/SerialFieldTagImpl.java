/*
 * Stand-in for the old com.sun.javadoc doclet API, which JDK 17 no longer has: an @serialField tag.
 */
package com.sun.javadoc;

import java.util.List;

import com.sun.source.doctree.DocTree;

final class SerialFieldTagImpl extends TagImpl implements SerialFieldTag {
	private final String fieldName;
	private final String fieldType;
	private final String description;

	SerialFieldTagImpl(Doc holder, String name, String text, String fieldName, String fieldType,
			String description, List<? extends DocTree> body) {
		super(holder, name, "@serialField", text, body);
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.description = description;
	}

	public String fieldName() { return fieldName; }
	public String fieldType() { return fieldType; }
	public String description() { return description; }

	/** The class of the field's type, or null for a primitive or an unknown name. */
	public ClassDoc fieldTypeDoc() {
		String t = fieldType;
		int i = t.indexOf('[');
		if (i >= 0)
			t = t.substring(0, i);
		return SeeTagImpl.resolveClass(holder, t.trim());
	}
}
