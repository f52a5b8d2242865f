/*
 * Represents an XML element whose objects are recycled through the shared XmlDsm.attributeCache
 * pool. Callers get an instance from obtain(), bind it to a document and element type with
 * populate or populateWithNode, and reset() puts it back in the pool. The element's value is a
 * single source id, and its attributes are meta-attributes that package code fills in through
 * putAttribute, putAttributeArray and setUrl. Child-element queries and counts go to the
 * superclass only after setQueryEnabled(true); until then they report empty results.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMAttributeValue;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.IteratorEnumeration;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;

import org.w3c.dom.Node;

public class PooledXmlElement extends AbstractXmlNode {

	/**
	 * The element's only value: getValue and getStringValue return it as is, and getValues wraps
	 * it in a one-element array.
	 */
	private String sourceId = null;
	
	/**
	 * Created on the first put, so null means no meta-attributes were ever stored. Keys are
	 * attribute names and values are DSMAttributeValue wrappers.
	 */
	private HashMap attributes = null;
	
	/**
	 * Starts false, so a new or recycled element answers every child query as empty until
	 * setQueryEnabled(true) is called.
	 */
	protected boolean queryEnabled = false;
	
	PooledXmlElement() { }
	
	/**
	 * Takes an element from the pool when pop returns one, and otherwise builds a new one; callers
	 * must populate it before use.
	 */
	static PooledXmlElement obtain() {		
	    PooledXmlElement attr = (PooledXmlElement) XmlDsm.attributeCache.pop();
	    return attr != null ? attr : new PooledXmlElement();
	}
	
	/**
	 * Binds the parent document and then the element type; populateWithNode below does the same
	 * but also passes the backing DOM node.
	 */
	void populate(XmlRootDocument parent, SchemaElementType definition) {
	    this.setParent(parent);
	    this.bindElementType(definition);
	}
	
	void populateWithNode(XmlRootDocument parent, SchemaElementType definition, Node node) {
	    this.setParentNode(parent, node);
	    this.bindElementType(definition);
	}
	
	/**
	 * Frozen elements are neither cleared nor put back in the pool, so they keep their state.
	 */
	public void reset() {
	    if(this.frozen)
	        return;
	    super.reset();
	    this.sourceId = null;
	    // The map is cleared rather than dropped, so a recycled element reuses it on its next put.
	    if(this.attributes != null)
	        this.attributes.clear();
	    // Pushed only after the source id and attributes are cleared, so the next obtain() gets an
	    // element with no old data.
	    XmlDsm.attributeCache.push(this);
	}
	
	void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	
	/**
	 * Used to initialize meta-attributes
	 */
	void putAttribute(String name, Object value) {
	    // The map is created lazily; a second put under the same name replaces the first entry.
	    if(attributes == null) {
	        attributes = new HashMap();
	    } 
	    attributes.put(name, new DSMAttributeValue(name, value));
	}

    /**
     * Used to initialize meta-attributes (array values)
     */
    void putAttributeArray(String name, Object[] values) {
        if(attributes == null) {
            attributes = new HashMap();
        } 
        attributes.put(name, new DSMAttributeValue(name, values));
    }	
	
	/**
	 * Initializes meta-attributes related to URL.
	 * For internal use
	 */
	void setUrl(URL url) {
		// xmlName is taken from the raw URL file part, which is not percent-decoded: for
		// "file:/docs/my%20file.xml" it is "my%20file.xml".
		putAttribute("xmlName", new File(url.getFile().replace('/', File.separatorChar)).getName());
		String host = url.getHost();
		// A URL with a host keeps its full text as xmlURI; a file URL with no host takes the else
		// branch and becomes an absolute local path.
		if (host != null && host.length() > 0) {
			putAttribute("xmlURI", url.toString());
		} else { // It's a file URL
			String filePath = url.getPath();
			try {
				// Uses URI parsing to decode percent escapes: "/docs/my%20file.xml" becomes
				// "/docs/my file.xml".
				String decoded = new URI(filePath).getPath();
				if (decoded != null) filePath = decoded;
			} catch (URISyntaxException e) {
				// unescaped characters: the path is kept as is
			}
			filePath = filePath.replace('/', File.separatorChar);
			// The path is made absolute with platform separators and then switched back to '/', so
			// xmlURI always uses forward slashes, even on Windows.
			String fileURI = new File(filePath).getAbsolutePath().replace(File.separatorChar, '/');			
			putAttribute("xmlURI", fileURI);
		}
	}
	
	void setQueryEnabled(boolean queryEnabled) {
		this.queryEnabled = queryEnabled;
	}

	public boolean hasAttribute(String name) {
		return attributes != null && attributes.containsKey(name);
	}

	public String getAttribute(String name) {		
	    Object value = attributes != null ? attributes.get(name) : null;
	    // A missing name or an empty map gives the empty string instead of null; a found entry
	    // gives its DSMAttributeValue's toString().
	    return value != null? value.toString() : StringUtils.EMPTY;
	}

	public String setAttribute(String name, String value) {
		return getAttribute(name);
	}

	public String removeAttribute(String name) {
		return getAttribute(name);
	}	

    public Object getValue() {
        return sourceId;
    }
	
    public Object[] getValues() {
        return sourceId != null? new Object[] { sourceId } : null;
    }
	
    public String getStringValue() {
        return sourceId;
    }

	public DSMAttr getAttr(String name, DSMElementAttribute driver) {
		if(attributes != null && name != null) {
			return (DSMAttr) attributes.get(name);
		}
		return null;
	}

	public boolean hasAttr(String name, DSMElementAttribute driver) {
		return attributes != null && name != null && attributes.containsKey(name);
	}

	public Object getAttrValue(String name, DSMElementAttribute driver) {
		DSMAttributeValue attr = attributes != null && name != null ? (DSMAttributeValue) attributes.get(name) : null;
		return attr != null ? attr.getValue() : null;
	}

	public Object[] getAttrValues(String name, DSMElementAttribute driver) {
		DSMAttributeValue attr = attributes != null && name != null ? (DSMAttributeValue) attributes.get(name) : null;
		return attr != null ? attr.getValues() : null;
	}

	public Enumeration getAttrNames() {
		// Iterates the map's values, the DSMAttributeValue objects, in HashMap order; with no map
		// it returns the shared empty enumeration.
		return attributes != null ? new IteratorEnumeration(attributes.values().iterator()) : ArrayUtil.EMPTY_ENUMERATION;
	}

	/*
	 * Child element queries are only served when querying is enabled
	 */
	public Enumeration getChildren() throws DSMException {
		// Each of these query methods returns the empty enumeration or zero while querying is off,
		// and calls the superclass only when it is on.
		return queryEnabled ? super.getChildren() : ArrayUtil.EMPTY_ENUMERATION;
	}

	public Enumeration getChildrenByType(GOMElementType type) throws DSMException {
		return queryEnabled ? super.getChildrenByType(type) : ArrayUtil.EMPTY_ENUMERATION;
	}

	public Enumeration getChildrenByTypes(GOMElementType[] types) throws DSMException {
		return queryEnabled ? super.getChildrenByTypes(types) : ArrayUtil.EMPTY_ENUMERATION;
	}

	public int getChildCount() throws DSMException {
		return queryEnabled ? super.getChildCount() : 0;
	}

	public int countByType(GOMElementType type) throws DSMException {
		return queryEnabled ? super.countByType(type) : 0;
	}

	public int countByTypes(GOMElementType[] types) throws DSMException {
		return queryEnabled ? super.countByTypes(types) : 0;
	}
}
