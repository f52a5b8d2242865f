/*
 * A pooled document-level element whose value is a current name, with a lazily created map of
 * named attributes. Each attribute is stored as a SimpleAttr, or as a VectorAttr for vector
 * values. Instances come from acquire, are bound through init or initFromNode, and return to
 * XmlDSM.documentPool through reset. Child listing and counting stay empty until setEnabled(true),
 * while parent and child lookups return null while no DOM node is bound.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.IteratorEnumeration;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Document element that keeps its own attribute map. Instances are reused through XmlDSM.documentPool.
 */
public class XmlDocument
	extends XmlDsmElement
{
	private String currentName = null;
	private HashMap attributes = null;
	protected boolean enabled = false;

	XmlDocument() {
	}

	static XmlDocument acquire() {
		XmlDocument doc = (XmlDocument)XmlDSM.documentPool.pop();
		// A null from the pool means none is available, and a fresh instance is made.
		return (doc != null) ? doc : new XmlDocument();
	}

	void init(DomDocumentNode owner, XmlElementType rootDocType) {
		bindState(owner);
		bindType(rootDocType);
	}

	void initFromNode(DomDocumentNode owner, XmlElementType rootDocType, Node document) {
		bind(owner, document);
		bindType(rootDocType);
	}

	public void reset() {
		// The inherited pooled flag makes reset return early without clearing or pushing.
		if (pooled)
			return;
		super.reset();
		currentName = null;
		enabled = false;
		if (attributes != null)
			attributes.clear();
		XmlDSM.documentPool.push(this);
	}

	public final Boolean getNillable() {
		return Boolean.TRUE;
	}

	void setCurrentName(String currentName) {
		this.currentName = currentName;
	}

	void putAttribute(String name, Object value) {
		if (attributes == null)
			attributes = new HashMap();
		attributes.put(name, new SimpleAttr(name, value));
	}

	void putVectorAttribute(String name, Vector value) {
		if (attributes == null)
			attributes = new HashMap();
		attributes.put(name, new VectorAttr(name, value));
	}

	/**
	 * Stores the document name and URI as the "xmlName" and "xmlURI" attributes.
	 */
	void setXmlLocation(URL location) {
		// The name is the last path segment, so "file:/home/u/a.xml" gives "a.xml".
		putAttribute("xmlName", (new File(location.getFile().replace('/', File.separatorChar))).getName());
		String host = location.getHost();
		// With a host, the full URL is stored; without one, the file path is made absolute and
		// written with forward slashes.
		if (host != null && host.length() > 0)
			putAttribute("xmlURI", location.toString());
		else {
			String path = location.getFile().replace('/', File.separatorChar);
			putAttribute("xmlURI", new File(path).getAbsolutePath().replace(
				File.separatorChar, '/'));
		}
	}

	void setEnabled(boolean b) {
		this.enabled = b;
	}

	public boolean isSpecialValue(String uri) {
		return attributes != null && attributes.containsKey(uri);
	}

	public String resolveUri(String uri) {
		Object attr = attributes != null ? attributes.get(uri) : null;
		Object value = attr != null ? ((SimpleAttr)attr).getValue() : null;
		// A missing attribute or null value yields an empty string rather than null.
		return value != null ? value.toString() : StringUtils.EMPTY;
	}

	public Object setAttribute(String uri, Object val) {
		if (attributes == null)
			attributes = new HashMap();
		SimpleAttr attr = (SimpleAttr)attributes.get(uri);
		// An existing entry keeps its object and gets the new value; the old value is returned.
		if (attr != null)
			return attr.replaceValue(val);
		attributes.put(uri, new SimpleAttr(uri, val));
		return null;
	}

	public String resolveInterface(String uri) {
		// Unlike resolveUri, this removes the entry, so a second call for the same key returns an
		// empty string.
		Object attr = attributes != null ? attributes.remove(uri) : null;
		Object value = attr != null ? ((SimpleAttr)attr).getValue() : null;
		return value != null ? value.toString() : StringUtils.EMPTY;
	}

	public Object getValue() {
		return currentName;
	}

	public Object[] getValues() {
		// Returns null, not an empty array, when there is no current name.
		return currentName != null ? new Object[] { currentName } : null;
	}

	public Object getObjectValue() {
		return currentName;
	}

	public String getStringValue() {
		return currentName;
	}

	public final DSMAttr getAttr(String uri, DSMElementAttribute byElement) {
		return (attributes != null) ? (DSMAttr)attributes.get(uri) : null;
	}

	public final boolean hasAttr(String uri, DSMElementAttribute byElement) {
		return this.attributes != null && this.attributes.containsKey(uri);
	}

	public final Object getAttrValue(String uri, DSMElementAttribute byElement) {
		SimpleAttr attr = (attributes != null) ? (SimpleAttr)attributes.get(uri) : null;
		return attr != null ? attr.getValue() : null;
	}

	public final Object[] getAttrValues(String uri, DSMElementAttribute byElement) {
		SimpleAttr attr = (attributes != null) ? (SimpleAttr)attributes.get(uri) : null;
		return attr != null ? attr.getValues() : null;
	}

	public final Object getAttrObject(String uri, DSMElementAttribute byElement) {
		SimpleAttr attr = (attributes != null) ? (SimpleAttr)attributes.get(uri) : null;
		return attr != null ? attr.getValueOrValues() : null;
	}

	public Object setAttrValue(String uri, DSMElementAttribute byElement, Object val) {
		if (attributes == null)
			attributes = new HashMap();
		SimpleAttr attr = (SimpleAttr)attributes.get(uri);
		if (attr != null)
			return attr.replaceValue(val);
		attributes.put(uri, new SimpleAttr(uri, val));
		return null;
	}

	public final Enumeration getAttrNames() {
		// Enumerates the attribute objects, the map values, not name strings; each gives its name
		// through getName.
		return attributes != null
			? (new IteratorEnumeration(attributes.values().iterator())) : ArrayUtil.EMPTY_ENUMERATION;
	}

	// Children are only exposed once the document has been enabled
	public Enumeration getChildren() throws DSMException {
		// Until enabled, the document reports no children even if a node is bound.
		if (!enabled)
			return ArrayUtil.EMPTY_ENUMERATION;
		return super.getChildren();
	}

	public Enumeration getChildrenByType(GOMElementType type) throws DSMException {
		if (!enabled)
			return ArrayUtil.EMPTY_ENUMERATION;
		return super.getChildrenByType(type);
	}

	public Enumeration getChildrenByTypes(GOMElementType[] type) throws DSMException {
		if (!enabled)
			return ArrayUtil.EMPTY_ENUMERATION;
		return super.getChildrenByTypes(type);
	}

	public int getChildCount() throws DSMException {
		if (!enabled)
			return 0;
		return super.getChildCount();
	}

	public int countByType(GOMElementType type) throws DSMException {
		if (!enabled)
			return 0;
		return super.countByType(type);
	}

	public int countByTypes(GOMElementType[] type) throws DSMException {
		if (!enabled)
			return 0;
		return super.countByTypes(type);
	}

	public DSMElement getParent() throws DSMException {
		// Navigation is gated on a bound DOM node, not on the enabled flag.
		if (this.node == null)
			return null;
		return super.getParent();
	}

	public DSMElement getChildByType(GOMElementType type) throws DSMException {
		if (this.node == null)
			return null;
		return super.getChildByType(type);
	}

	public DSMElement findFirstChild(GOMElementType[] type) throws DSMException {
		if (this.node == null)
			return null;
		return super.findFirstChild(type);
	}

	private static class VectorAttr extends SimpleAttr {
		VectorAttr(String name, Vector vec) {
			super(name, vec);
		}

		public Object getValue() {
			// An empty vector gives null; otherwise the first element, so [x, y] gives x.
			return ((Vector)value).size() > 0 ? ((Vector)value).firstElement() : null;
		}

		public Object[] getValues() {
			// Both array accessors return new arrays holding the vector's elements.
			return ((Vector)value).toArray();
		}

		public Object getValueOrValues()
		{
			return ((Vector)value).toArray();
		}
	}

	private static class SimpleAttr 
		implements DSMAttr
	{
		private String name;
		protected Object value;

		SimpleAttr(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		public void reset() {
		}

		public String getName() {
			return name;
		}

		public Object getValue() {
			return value;
		}

		public Object[] getValues() {
			// A null value gives null rather than an empty array.
			return value != null ? new Object[] { value } : null;
		}

		public Object getValueOrValues() {
			return value;
		}

		public Object replaceValue(Object value) {
			Object oldVal = this.value;
			this.value = value;
			return oldVal;
		}
	}
}
