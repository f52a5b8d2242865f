/*
 * Adapts one doclet object to the DSM element interface so templates can read it. The wrapped
 * value is paired with an AbstractDocElement type, whose Property definitions pull out attribute
 * values, whose resolveParent supplies the parent and whose matches test selects ancestors.
 * Instances are pooled: init binds the three fields, and reset clears them and pushes the instance
 * back onto DocletDSM.elementPool. Children are produced only by findElements; the generic child
 * and count methods return empty results, and attributes cannot be removed.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.dsm.SimpleDSMAttr;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class DocTemplate implements DSMElement
{
	/**
	 * Owning model; getDSM returns it, and it builds collection children through createElement.
	 */
	DocletDSM              parent;
	/**
	 * Doclet object being wrapped; every attribute extractor and every matches test receives it.
	 */
	Object                 value;
	protected AbstractDocElement elementType;
	
	void init(DocletDSM parent, Object value, AbstractDocElement elementType) 
	{
		this.parent=parent; this.value=value; this.elementType=elementType;
	}

	public void reset()
	{
		parent=null; elementType=null; value=null;
		// Fields are nulled before the push so a pooled instance holds no reference to the
		// previous doclet object. init must run before reuse, since getElementName and getParent
		// would otherwise dereference a null element type.
		DocletDSM.elementPool.push(this);
	}
	
	public final DSM getDSM() { return parent; }
	
	public Object getRawValue() { return value; }
	
	public Object getNativeValue() { return value; } 

	public final String          getElementName() { return elementType.getIdentifier(); } 
	public final void            setElementType(DSMElementType type) { elementType=(AbstractDocElement)type; }
	public final DSMElementType  getElementType() { return elementType; }

	/**
	 * Returns null in place of an attribute when the definition is null, when a multi-valued
	 * extractor yields null or a zero-length array, or when a single-valued extractor yields null,
	 * so null means absent.
	 */
	public final DSMAttr getAttr(String attrName, DSMElementAttribute attr) 
	{
		if(attr!=null)
		{
			Property property=(Property)attr;
			// flag bit 1: the attribute holds multiple values
			if((property.flags & 1)!=0)
			{
				Object[] values=property.extractValues(value);
				if(values!=null && values.length>0)
					return new SimpleDSMAttr(attrName, values);
			}else
			{
				Object v=property.extractValue(value);
				if(v!=null)
					return new SimpleDSMAttr(attrName, v);
			}
		}
		return null;
	}

	/**
	 * Applies the same emptiness rules as getAttr, so this is true exactly when getAttr would
	 * return an attribute for the same definition.
	 */
	public final boolean hasAttr(String attrName, DSMElementAttribute attr) 
	{
		if(attr!=null)
		{
			Property property=(Property)attr;
			if((property.flags & 1)!=0)
			{
				Object[] values=property.extractValues(value);
				return values!=null && values.length>0;
			}
			return property.extractValue(value)!=null;
		}
		return false;
	}

	public final boolean removeAttr(String attrName, DSMElementAttribute attrdef) throws DSMException 
	{
		// Removal is refused for every element of this class; the message names both the attribute
		// and the element type identifier.
		throw new DSMException(StringUtils.format("Cannot remove attribute '%1%'.\nRemoving of attributes is not supported for '%2%' element type!", attrName, elementType.getIdentifier() ));
	}
	
	public final Object getAttrValue(String attrName, DSMElementAttribute attr) 
	{
		return attr!=null ? ((Property)attr).extractValue(value) : null;
	}
	public final Object[] getAttrValues(String attrName, DSMElementAttribute attr) 
	{
		return attr!=null ? ((Property)attr).extractValues(value) : null;
	}
	
	public final Object getAttrObject(String attrName, DSMElementAttribute attr) 
	{
		return attr!=null ? ((Property)attr).getValue(value) : null;
	}

	public final Object setAttrValue(String attrName, DSMElementAttribute attrdef, Object value) 
		throws DSMException
	{
		return null;
	}

	public final Enumeration getAttrNames() 
	{ return ArrayUtil.EMPTY_ENUMERATION; }
	
	public DSMElement getParent() 
	{
		// The parent is not stored here; the element type derives it from the wrapped value and
		// the owning model on each call.
		return elementType.resolveParent(value, parent);
	}
	
	/**
	 * Despite the name, this searches upward from getParent and returns the nearest ancestor whose
	 * value the requested type matches. If the parent does not match but the grandparent does, the
	 * grandparent is returned; null comes back once getParent yields null.
	 */
	public final DSMElement getChildByType(GOMElementType gomElementType) 
	{
		AbstractDocElement    elementType=(AbstractDocElement)gomElementType.getDSMElementType();
		DocTemplate           child=(DocTemplate)getParent();
		while(child!=null)
		{
			if(elementType.matches(child.value))
				return child;
			child=(DocTemplate)child.getParent();
		}
		return null;
	}

	public final DSMElement findFirstChild(GOMElementType[] gomElementTypes) 
	{
		DocTemplate           child=(DocTemplate)getParent();
		
		// The outer loop climbs one ancestor per pass while the inner loop tests every requested
		// type against it. The nearest matching ancestor therefore wins, whatever the order of the
		// types in the array.
		for(int len=gomElementTypes.length; child!=null; child=(DocTemplate)child.getParent())
		{
			for(int i=len;--i>=0;)
			{
				if(((AbstractDocElement)gomElementTypes[i].getDSMElementType()).matches(child.value))
					return child;
			}
		}
		return null;
	}

	public final Enumeration findElements(Object[] pathElements, GOMElementType gomElementType) 
	{
		// Only the first path element is read, and it must be an ElementIterator; an empty array
		// throws ArrayIndexOutOfBoundsException.
		ElementIterator        iterator=(ElementIterator)pathElements[0];
		
		if(iterator.matchesContext.matches(value))
		{
			Object[]              values=iterator.children(value);
			if(values!=null && values.length>0)
			{
				AbstractDocElement    elementType=(AbstractDocElement)gomElementType.getDSMElementType();
			
				// Collection types get children built by the owning model's createElement. Other
				// types get a GenericElement that also carries this element's value and type.
				return elementType.isCollection() ?
					childEnumeration(values, elementType) :		
					childElementEnumeration(values, elementType);
			}
		}
		return ArrayUtil.EMPTY_ENUMERATION;
	}
	
	private Enumeration childEnumeration(final Object[] values, final AbstractDocElement elementType)
	{
		return new Enumeration()
		{
			// The values array is captured when the enumeration is created; calling nextElement
			// past the end throws NoSuchElementException, as the Enumeration contract requires.
			private int index=0, length=values.length;
			
			public boolean hasMoreElements()    { return index<length; }
			public Object  nextElement()        
			{ 
				if(index<length)
					return parent.createElement(values[index++], elementType);
				else
					throw new NoSuchElementException();
			}
		};
	}

	protected Enumeration childElementEnumeration(final Object[] values, final AbstractDocElement elementType)
	{
		return new Enumeration()
		{
			private int index=0, length=values.length;
			
			public boolean hasMoreElements()    { return index<length; }
			public Object  nextElement()        
			{ 
				if(index<length)
					return new GenericElement(parent, values[index++], elementType, 
						DocTemplate.this.value, DocTemplate.this.elementType);
				else
					throw new NoSuchElementException();
			}
		};
	}
	
	/**
	 * These generic accessors report no children, no count and no value; child elements are
	 * reachable only through findElements.
	 */
	public Enumeration      getChildren() 
		throws DSMException 
	{ return ArrayUtil.EMPTY_ENUMERATION; }
	public Enumeration      getChildrenByType(GOMElementType gomElementType) 
		throws DSMException 
	{ return ArrayUtil.EMPTY_ENUMERATION; }
	public Enumeration      getChildrenByTypes(GOMElementType[] gomElementType) 
		throws DSMException 
	{ return ArrayUtil.EMPTY_ENUMERATION; }
	public int              getChildCount() 
		throws DSMException { return 0; }		
	public int              countByType(GOMElementType gomElementType) 
		throws DSMException { return 0; }
	public int              countByTypes(GOMElementType[] gomElementType) 
		throws DSMException { return 0; }
	public String       getTextValue() { return null; }
	public Object       getValue() 
		throws DSMException { return null; }
	public Object[] getValues() 
		throws DSMException { return null; }
	public Object       getObjectValue() 
		throws DSMException { return null; }
	public Object 		setValue(Object value) 
		throws DSMException { return null; }
}
