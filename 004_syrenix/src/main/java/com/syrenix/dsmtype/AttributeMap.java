/*
 * Keeps an element type's attribute definitions keyed by attribute name, built from a declaration
 * list or filled one at a time, and hands them out as single lookups or as lists sorted by display
 * name with case ignored. Calculated attributes, those with a formula, can be left out of the
 * lists and of visible lookups. bindContext resolves each stored attribute against a registry.
 */
package com.syrenix.dsmtype;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class AttributeMap extends HashMap
{
	public AttributeMap() {
		super();
	}
	
	public AttributeMap(ElementType context, DSMElementAttribute[] list) throws DSMException {
		super();

		// A null list leaves the map empty, and a later declaration with a repeated name replaces
		// the earlier entry.
		if (list != null) {
			for (int j=0; j < list.length; j++) {
				DSMElementAttribute attrDecl = list[j];
				if (attrDecl.isOptional()) {
					DsmAttribute attr = new DsmAttribute(context, attrDecl);
					put(attr.getAttributeName(), attr);
				}
			}
		}
	}
	
	public final Iterator iterateValues() {
	    return values().iterator();
	}
	
	public final DsmAttribute getAttribute(String attrName) {
		return (DsmAttribute)get(attrName);
	}
	
	public final DsmAttribute getVisibleAttribute(String attrName) {
		DsmAttribute attr = (DsmAttribute)get(attrName);
		// Returns null both for unknown names and for calculated attributes, so a caller cannot
		// tell the two cases apart.
		return attr!=null && !attr.isCalculated() ? attr : null;
	}
	
	public final boolean hasAttribute(String attrName) {
		return containsKey(attrName);
	}
	
	public final boolean containsAttribute(DsmAttribute attr) {
		return attr!=null && containsKey(attr.getAttributeName());
	}
	
	public DsmAttribute putAttribute(DsmAttribute attr) {
		// Overwrites any attribute with the same name and returns the one it replaced, or null.
		return (DsmAttribute)put(attr.getAttributeName(), attr);
	}
	
	public void addAttributeIfAbsent(DsmAttribute attr) {
		String key = attr.getAttributeName();
		// On a duplicate name the attribute already stored is kept and the argument is dropped.
		if (!containsKey(key))
			put(key, attr);
	}
	
	public final void addAttributes(Iterator attrs) {
	    for (; attrs.hasNext(); ) {
	        DsmAttribute attr = (DsmAttribute)attrs.next();
	        addAttributeIfAbsent(attr);
	    }
	}
	
	public void removeAttribute(DsmAttribute attr) {
		remove(attr.getAttributeName());
	}
	
	public void removeAttributeByName(String attrName) {
		remove(attrName);
	}
	
	public final Vector getAttributes(boolean withCalculated) {
	    Vector vector;
	    if (withCalculated)
	        vector = new Vector(values());
	    else {
	        // Sized for the whole map, since at most size() non-calculated attributes can be kept.
	        vector = new Vector(size());
	        for (Iterator it = values().iterator(); it.hasNext();) {
	            DsmAttribute attr = (DsmAttribute)it.next();
	            if (!attr.isCalculated())
	                vector.add(attr);
	        }
	    }
	    
		// Sorts with DsmAttribute.compareTo, which compares display names with case ignored, so
		// 'id' and 'ID' compare equal and keep the order in which the map yielded them.
		Collections.sort(vector);
		return vector;
	}

	public final Vector getSortedAttributes()
	{	return getAttributes(false);
	}
	
	public final Enumeration enumerateAttributes(boolean withCalculated)
	{	return getAttributes(withCalculated).elements();
	}
	
	public final Enumeration enumerateVisible()
	{	return getAttributes(false).elements();
	}

	final void bindContext(TypeRegistry context) {
		for (Iterator it = values().iterator(); it.hasNext();) {
			DsmAttribute attr = (DsmAttribute) it.next();
			attr.resolveReference(context);
		}
	}
	
}
