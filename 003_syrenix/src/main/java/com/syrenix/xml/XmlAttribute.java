/*
 * Binds one attribute of an XML element to its owner element, its DOM attribute and its schema
 * declaration. obtain supplies an instance, and one of the three init methods binds it before any
 * getter is used, because settings, type table and state are all read through the owner. Reads
 * turn the text into typed values through the declaration's type. replaceValue writes new text
 * back to the DOM and drops the cached result.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMException;

import org.w3c.dom.Attr;

/**
 * Attribute of an XML element node, pooled in XmlDSM.attributePool. Its value is parsed on first
 * access and cached until recycle.
 */
public final class XmlAttribute extends QName implements DSMAttr, XmlNodeContext {
	private XmlElementNode owner;
	/**
	 * Null when the attribute stands only for its declaration's default; getRawValue then returns
	 * null and replaceValue throws.
	 */
	private Attr attr;
	/**
	 * Null when no declaration is known; the value then stays the raw string.
	 */
	private SchemaLeafType declaration;
	/**
	 * Set by resolveValue; while true, getters return the cached value and multipleValue without
	 * converting again.
	 */
	private boolean resolved;
	private Object value;
	/**
	 * Only set for list-converted values; value then holds the first item.
	 */
	private Object[] multipleValue;
	
	private XmlAttribute() {
		declaration = null;
		resolved = false;
		value = null;
		multipleValue = null;
	}
	
	static XmlAttribute obtain() {
		XmlAttribute attr = (XmlAttribute) XmlDSM.attributePool.pop();
		// An empty pool yields null, so a fresh instance is built instead.
		return (attr != null) ? attr : new XmlAttribute();
	}
	
	void initFromDeclaration(XmlElementNode toOwner, SchemaLeafType declaration) {
		// The name is copied from the declaration because no DOM node exists to supply it.
		super.copyFrom(declaration.getQName());
		this.owner = toOwner;
		this.attr = null;
		this.declaration = declaration;
	}
	
	void initFromAttr(XmlElementNode toOwner, Attr attr,
		SchemaLeafType declaration) {
		
		this.owner = toOwner;
		this.attr = attr;
		this.declaration = declaration;
	}
	
	void initFromElement(XmlElementNode toOwner, Attr attr, XmlElementType parent) {
		this.owner = toOwner;
		this.attr = attr;
		this.declaration = null;
		if (parent != null) {
			// The lookup is passed this attribute itself, so whatever it reads from this name must
			// be set before the call; with no parent type the declaration stays null.
			this.declaration = parent.getAttribute(this);
		}
	}
	
	public void reset() {
		resolved = false;
		value = null;
		multipleValue = null;
		// Only the cache is cleared here; owner, attr and declaration are overwritten by each init
		// method when the instance is reused.
		XmlDSM.attributePool.push(this);
	}
	
	public XmlDSM getSettings() {
		return owner.dsm;
	}
	
	public XmlDsmType getContext() {
		return owner.typeTable;
	}
	
	public DomDocumentNode getNodeTypes() {
		return owner.state;
	}
	
	public XmlDsmElement getOwner() {
		return owner;
	}
	
	public String getValueText() {
		return qualifiedName;
	}
	
	private void resolveValue() throws DSMException {
		// A present DOM attribute wins over the declared default; with a declared default "1" and
		// no DOM attribute, the text converted is "1".
		String atValue = (attr != null) ? attr.getValue() : declaration.defaultValue;
		if (declaration != null) {
			// When isOptional reports true the text is converted as a list, and value mirrors its
			// first entry so getValue still gives one item.
			if (declaration.isOptional()) {
				multipleValue = declaration.child.convertList(atValue, this, attr);
				value = (multipleValue != null) ? multipleValue[0] : null;
			} else {
				value = declaration.child.convertCached(atValue, this, attr);
				multipleValue = null;
			}
		} else {
			value = atValue;
			multipleValue = null;
		}
		resolved = true;
	}
	
	public Object getValue() throws DSMException {
		if (!resolved) resolveValue();
		return value;
	}
	
	public Object[] getValues() throws DSMException {
		if (!resolved) resolveValue();
		// A single value is wrapped in a one-element array; with no value at all the result is
		// null, not an empty array.
		return (multipleValue != null) ? multipleValue
			: ((value != null) ? new Object[] {value} : null);
	}
	
	public Object getValueOrValues() throws DSMException {
		if (!resolved) resolveValue();
		return (multipleValue != null) ? multipleValue : value;
	}
	
	/**
	 * Writes the string form of the new value to the DOM attribute and returns the old value(s). An
	 * attribute that only stands for its declaration's default has no node to write to.
	 */
	public Object replaceValue(Object newValue) throws DSMException {
		if (attr == null)
			throw new DSMException("Attribute '" + qualifiedName + "' is not present in the document.");
		Object old = getValueOrValues();
		attr.setValue(newValue != null ? newValue.toString() : "");
		// Dropping the cache makes the next read convert the newly written text.
		resolved = false;
		value = null;
		multipleValue = null;
		return old;
	}

	public String getName() {
		return qualifiedName;
	}
	
	public String getRawValue() {
		return (attr != null) ? attr.getValue() : null;
	}
}
