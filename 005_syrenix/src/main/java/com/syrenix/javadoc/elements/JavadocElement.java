/*
 * Wraps one Javadoc object as a read-only model element. Its BaseDocElement type supplies the
 * attribute definitions, the parent lookup and type matching. Instances are pooled: initialize
 * fills them and reset clears them and returns them to JavadocDsm.elementPool. Attribute reads go
 * through DocAttribute's getValue and getValues and are chosen by flag bit 1. Parents are found
 * through the type's createParentElement, ancestor searches walk that chain, and children are
 * produced lazily through a CollectionDescriptor in findElements.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMAttrImpl;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class JavadocElement implements DSMElement
{	
	JavadocDsm document;
	Object data;
	
	protected BaseDocElement elementType;
	
	/**
	 * Must run before any other use, since every accessor dereferences document, data or
	 * elementType.
	 */
	void initialize(JavadocDsm document, Object owner, BaseDocElement type)
	{
		this.document = document;
		this.data = owner;
		this.elementType = type;
	}
	
	/**
	 * After reset the instance may be handed out again by the pool, so callers must not keep
	 * references to it.
	 */
	public void reset()
	{
		document = null;
		elementType = null;
		data = null;
		JavadocDsm.elementPool.push(this);
	}
	
	public final DSM getDSM(){ return document; }
	public Object getRawValue(){ return data; }
	
    public Object getNativeValue(){ return data; }
	public final String getElementName(){ return elementType.getIdentifier(); }
	
    public final void setElementType(DSMElementType type){ this.elementType = (BaseDocElement)type; }
    public final DSMElementType getElementType(){ return elementType; }
	
	public final DSMAttr getAttr(String attrName, DSMElementAttribute ad)
	{
		DocAttribute attr = (DocAttribute)ad;
		
		if(attr == null)
			return null;
		
		Object value;
		
		// The flag picks an array attribute or a single value. An empty array and a null value
		// both produce no attribute, so "absent" and "empty" look the same to callers.
		if((attr.flags & 1) != 0)
		{
			Object[] array = attr.getValues(data);
			
			if(array != null && array.length > 0)
				return new DSMAttrImpl(attrName, array);
		}
		else
		{
			value = attr.getValue(data);
			
			if(value != null)
				return new DSMAttrImpl(attrName, value);
		}
		
		return null;
	}
	
    /**
     * Applies the same emptiness rules as getAttr, so hasAttr is true exactly when getAttr returns
     * non-null.
     */
    public final boolean hasAttr(String name, DSMElementAttribute ad)
    {
    	DocAttribute attr = (DocAttribute)ad;
    	
    	if(attr == null)
    		return false;
		
		if((attr.flags & 1) != 0)
		{
			Object[] array = attr.getValues(data);			
			return array != null && array.length > 0;
		}
		
		return attr.getValue(data) != null;
    }
    
    public final boolean removeAttr(String name, DSMElementAttribute ai) throws DSMException
    {
    	throw new DSMException(StringUtils.format("Cannot remove attribute '%1%'.\n" +
    			"Removing of attributes is not supported for '%2%' element type!", name, elementType.getDisplayName()));
    }
	
	/**
	 * getValue is called regardless of the flag: for an array attribute the inherited default
	 * returns only the first element, or null when the array is empty.
	 */
	public final Object getAttrValue(String name, DSMElementAttribute ad)
	{
		DocAttribute attr = (DocAttribute)ad;
		return attr == null ? null : attr.getValue(data);
	}
	
	/**
	 * For a single-valued attribute the inherited getValues wraps a non-null value in a
	 * one-element array.
	 */
	public final Object[] getAttrValues(String name, DSMElementAttribute ad)
	{
		DocAttribute attr = (DocAttribute)ad;
		return attr == null ? null : attr.getValues(data);
	}
	
	public final Object getAttrObject(String name, DSMElementAttribute ad)
	{
		DocAttribute attr = (DocAttribute)ad;
		return attr == null ? null : attr.getAttributeValue(data);
	}
	
	public final Object setAttrValue(String name, DSMElementAttribute ai, Object value) throws DSMException
	{
		return null;
	}	
	
	public final Enumeration getAttrNames(){ return ArrayUtil.EMPTY_ENUMERATION; }
	
	/**
	 * A new parent element is created on every call, from the wrapped data, rather than stored.
	 */
	public DSMElement getParent(){ return elementType.createParentElement(data, document); }

	/**
	 * The search starts at the parent, not this element, and climbs the parent chain. It returns
	 * the nearest ancestor whose data matches the requested type.
	 */
	public final DSMElement getChildByType(GOMElementType type)
    {
    	BaseDocElement searchType = (BaseDocElement)type.getDSMElementType();
    	    	
    	for(JavadocElement element = (JavadocElement)getParent(); element != null; element = (JavadocElement)element.getParent())
    	{
    		if(searchType.matchesType(element.data))
    			return element;
    	}
    	
    	return null;		
    }
	
	public final DSMElement findFirstChild(GOMElementType[] types)
	{
		int count = types.length;
    	for(JavadocElement element = (JavadocElement)getParent(); element != null; element = (JavadocElement)element.getParent())
    	{
    		// Within one ancestor the types are tested from last to first. The nearest ancestor
    		// matching any of them wins, whatever its position in the array.
    		for(int i = count; --i >= 0; )
    		{    			
    	    	BaseDocElement searchType = (BaseDocElement)types[i].getDSMElementType();
    	    	
    	    	if(searchType.matchesType(element.data))
        			return element;
    		}
    	}
    	
    	return null;
	}
	
	public final Enumeration findElements(Object[] values, GOMElementType t)
	{
		// values[0] must be a CollectionDescriptor. Its children are listed only when this
		// element's data matches the descriptor's owner type, and anything else yields an empty
		// enumeration.
		CollectionDescriptor collectionHandler = (CollectionDescriptor)values[0];
		
		if(collectionHandler.ownerType.matchesType(data))
		{
			Object[] array = collectionHandler.getChildObjects(data);
			if(array != null && array.length > 0)
			{
				BaseDocElement childType = (BaseDocElement)t.getDSMElementType();
				
				// The child type chooses whether each item becomes a plain element from the
				// document or an ElementBase that also carries this element's data and type.
				return childType.isDefaultLookup() ? 
						enumerateValues(array, childType) : enumerateWrapped(array, childType);
			}
		}
		
		return ArrayUtil.EMPTY_ENUMERATION;
	}
		
	private Enumeration enumerateValues(final Object[] array, final BaseDocElement childType)
	{
		return new Enumeration()
		{
			private int index = 0, count = array.length;
			
			public boolean hasMoreElements(){ return index < count; }
	
			public Object nextElement()
			{
				if(index >= count)
					throw new NoSuchElementException();
				
				// Elements are created lazily, one per nextElement call, so an enumeration that is
				// read only partly creates only those elements.
				return document.createElement(array[index++], childType);
			}
		};		
	}
	
	protected Enumeration enumerateWrapped(final Object[] array, final BaseDocElement childType)
	{
		return new Enumeration()
		{
			private int index = 0, count = array.length;
			
			public boolean hasMoreElements(){ return index < count; }
	
			public Object nextElement()
			{
				if(index >= count)
					throw new NoSuchElementException();
				
				return new ElementBase(document, array[index++], childType, data, elementType);
			}
		};
	}
	
	/**
	 * Children are reachable only through findElements, so the generic child and count queries
	 * report none.
	 */
	public Enumeration getChildren() throws DSMException { return ArrayUtil.EMPTY_ENUMERATION; }
	public Enumeration getChildrenByType(GOMElementType type) throws DSMException { return ArrayUtil.EMPTY_ENUMERATION; }
	public Enumeration getChildrenByTypes(GOMElementType[] types) throws DSMException { return ArrayUtil.EMPTY_ENUMERATION; }
	
	public int getChildCount() throws DSMException { return 0; }
	public int countByType(GOMElementType type) throws DSMException { return 0; }
	public int countByTypes(GOMElementType[] types) throws DSMException { return 0; }
	
	public String getTextValue(){ return null; }
    public Object getValue() throws DSMException { return null; }
    public Object[] getValues() throws DSMException { return null; }
	public Object getObjectValue() throws DSMException { return null; }
    public Object setValue(Object value) throws DSMException { return null; }
}
