/*
 * Base class for the attribute definitions. A name, kind, flags value and element type name are
 * fixed at construction and exposed through the DSMElementAttribute getters. Subclasses override
 * extractValue or extractValues, and getValue picks one by the flags. Each default extractor calls
 * the other, so a subclass must override at least one of them, or the two recurse until the stack
 * overflows.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElementAttribute;

public abstract class Property implements DSMElementAttribute {
	private String name;
	private int kind;
	int flags = 0;
	private String elementTypeName = null;

	Property(String name, int kind) {
		this.name = name;
		this.kind = kind;
	}
		
	Property(String name, int kind, int flags, String elementTypeName) {
		this.name = name;
		this.kind = kind;
		this.flags = flags;
		this.elementTypeName = elementTypeName;
	}

	public String getLabel() {
		return name;
	}

	public String getDescription() {
		return name;
	}
	
	public String getName() {
		return null;
	}
	
	public int getKind() {
		return kind;
	}

	public String getDefaultText() {
		return null;
	}
	
	public int getMinCount() {
		// The flags double as the minimum count. They are 1 for the multi-valued properties and 0
		// for the others.
		return flags;
	}

	public String getPattern() {
		// Gives the element type name, which is null for properties built with the two-argument
		// constructor.
		return elementTypeName;
	}
	
	public boolean isOptional() {
		return true;
	}

	public boolean isMultiple() {
		return false;
	}
	
	public boolean isEditable() {
		return false;
	}

	public Object[] getAllowedValues() {
		return null;
	}

	public String getFormat() {
		return null;
	}

	public Object[] getEnumValues() {
		return null;
	}

	public Object getDefaultObject() {
		return null;
	}

	Object extractValue(Object element) {
		Object[] values = extractValues(element);
		// Reduces a multi-valued result to its first item. For example, [a, b] gives a, and null
		// or an empty array gives null.
		return (values != null && values.length > 0) ? values[0] : null;
	}
	
	Object[] extractValues(Object element) {
		Object value = extractValue(element);
		// Wraps a single value in a one-element array. A null value stays null rather than
		// becoming an empty array.
		return (value != null) ? new Object[] { value } : null;
	}

	// bit 1 of the flags marks a multi-valued property
	final Object getValue(Object element) {
		return ((flags & 1) != 0) ? extractValues(element) : extractValue(element);
	}
}
