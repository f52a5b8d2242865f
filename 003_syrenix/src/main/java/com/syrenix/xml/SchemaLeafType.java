/*
 * Describes a leaf node of the schema model, named by a QName, which is also its own
 * DSMElementAttribute. That interface's queries are answered by the node members, so isOptional is
 * always true, isMultiple and isEditable are always false, and getAllowedValues is always null.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMElementAttribute;

/**
 * A leaf node named by a QName.
 */
public final class SchemaLeafType extends
	SchemaType implements DSMElementAttribute {

	private QName qname;
	private String textAlias;
	Object value;
	ValueConverter child = null;

	public SchemaLeafType(QName qname, Object value) {
		this.qname = qname;
		// The alias is the qualified name, with prefix, such as "x:item".
		this.textAlias = qname.qualifiedName;
		this.value = value;
	}

	public SchemaLeafType(String name, int kind) {
		// Builds a namespace-less name, leaves value null and sets the inherited kind.
		qname = new QName(name);
		this.textAlias = name;
		this.kind  = kind;
	}

	public boolean isLeaf() {
		return true;
	}

	public boolean isAttribute() {
		return false;
	}

	public boolean isContainer() {
		return false;
	}

	public Object[] getChildArray() {
		return null;
	}

	public String getTextAlias() {
		return textAlias;
	}

	//-----------------------------------------

	public String getText2() {
		return textAlias;
	}

	QName getQName() {
		return qname;
	}

	//-----------------------------------------
	// DSMElementAttribute: the node members under the names the DSM API gives them

	public String getName() {
		return textAlias;
	}

	public boolean isOptional() {
		return isLeaf();
	}

	public boolean isMultiple() {
		return isAttribute();
	}

	public boolean isEditable() {
		return isContainer();
	}

	public Object[] getAllowedValues() {
		return getChildArray();
	}

	public String getLabel() {
		return getTextAlias();
	}

	public String getDescription() {
		return getText2();
	}
}
