/*
 * Holds a string-keyed attribute map bound to the config's stub type, with no DOM node and no
 * children. Equality compares the parents' native values and the maps. The hash is cached until
 * setAttribute or removeAttribute marks it for recomputing. Every child listing and count reports
 * nothing.
 */
package com.syrenix.xml;

import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMAttributeValue;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Stub element holding a plain map of attributes.
 */
public final class AttributeMapElement extends AbstractXmlNode {
    
    private HashMap attributes= new HashMap();
    private int hash;
    /**
     * hashCode rebuilds hash only while this is false and then sets it. setAttribute and
     * removeAttribute clear it, so the next call recomputes the hash.
     */
    private boolean hashDirty= false;
    
    AttributeMapElement(XmlDsm dsm) {
        // setDocument must come first, because bindElementType reads the stub type from context,
        // which setDocument fills.
        setDocument(dsm);
        bindElementType(context.stubType);
    }

    AttributeMapElement(XmlRootDocument doc) {
        setParent(doc);
        bindElementType(context.stubType);
    }

    @Override
    public void reset() {
        // The map is cleared and released even for a frozen element, since only the superclass
        // checks frozen, so the instance cannot be queried after reset.
        super.reset();
        attributes.clear();
        attributes= null;
    }
    
    /**
     * XORs a constant string hash, the parent's native value hash and the map hash, which are the
     * same parts equals compares, so equal elements hash alike.
     */
    public int hashCode() {
        if (!hashDirty) {
            hash= "#STUB".hashCode();
            if (parent != null) hash^= parent.getNativeValue().hashCode(); 
            hash^= attributes.hashCode();
            hashDirty= true;
        }
        return hash;
    }

    public boolean equals(Object other) {
        if (!(other instanceof AttributeMapElement)) return false;
        AttributeMapElement o= (AttributeMapElement)other;            

        if (parent != null) {
            if (o.parent == null) return false;
            if (!o.parent.getNativeValue().equals(parent.getNativeValue())) 
                return false;
        }
        else if (o.parent != null) return false;

        return attributes.equals(o.attributes);
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }
    
    public String getAttribute(String name) {
        return (String)attributes.get(name);
    }
    
    public String setAttribute(String name, String value) {
        String result= (String)attributes.get(name);
        attributes.put(name, value);
        hashDirty= false;
        return result;
    }

    public String removeAttribute(String name) {
        String result= (String)attributes.get(name);
        attributes.remove(name);
        hashDirty= false;
        return result;
	}

    public Object getRawValue() {
        return this;
    }

    public Object getNativeValue() {
        return this;
    }
    
    
    /**
     * Attribute access backed by the attribute map.
     */
    public  DSMAttr getAttr(String name, DSMElementAttribute driver) {
        if (name == null) return null;
        Object att= attributes.get(name);
        // Wraps the value in a new DSMAttributeValue on every call, or returns null for an absent
        // name or a null argument.
        return (att != null) ? new DSMAttributeValue(name, att) : null;
    }

    public  boolean hasAttr(String name, DSMElementAttribute driver) {
        return (name != null) &&  attributes.containsKey(name);
    }

    public Object getAttrValue(String name, DSMElementAttribute driver) {
        return attributes.get(name);
    }

    public Object[] getAttrValues(String name, DSMElementAttribute driver) {
        Object att= attributes.get(name);
        return att != null ? new Object[]{ att } : null;
    }

    /**
     * Yields one DSMAttributeValue per entry, in the map's iteration order, which is unspecified
     * for a HashMap.
     */
    public Enumeration getAttrNames() {
        Vector result= new Vector();
        
        for (Iterator it= this.attributes.entrySet().iterator(); it.hasNext(); ) {
        	Map.Entry entry= (Map.Entry)it.next();
        	result.add(new DSMAttributeValue((String)entry.getKey(), entry.getValue()));
        }
        return result.elements();
    }
    
    public Enumeration getChildren() {
        // No child elements
        return ArrayUtil.EMPTY_ENUMERATION;
    }

    public Enumeration getChildrenByType(GOMElementType afterType) {
        return ArrayUtil.EMPTY_ENUMERATION;
    }
    
    public Enumeration getChildrenByTypes(GOMElementType[] afterTypes) {
        return ArrayUtil.EMPTY_ENUMERATION;
    }
    
    public int getChildCount() {
        // No child elements
        return 0;
    }
    
    public int countByType(GOMElementType byType) {
        // No child elements
        return 0;
    }

    public int countByTypes(GOMElementType[] byTypes) {
        // No child elements
        return 0;
    }
}
