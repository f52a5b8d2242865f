package com.syrenix.javadoc.dsm;

import com.syrenix.api.dsm.AttributeDescriptor;
import com.syrenix.api.dsm.AttributeImpl;
import com.syrenix.api.dsm.DSM;
import com.syrenix.api.dsm.DSMAttr;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementType;
import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * DSM element wrapping an underlying data object.<br>
 */
public class ModelElement implements DSMElement {
	
	DocumentModel owner; 
	Object dataObject;
	protected ElementModel elementType; 
	
	/**
	 * Elements are pooled, so this sets all fields in place of a constructor; reset clears them
	 * again.
	 */
	void initialize(DocumentModel owner, Object dataObject, ElementModel et) {
		
		this.owner = owner;
		this.dataObject = dataObject;
		this.elementType = et;
	}
	
	/** Clears the element and returns it to the element pool. **/
	public void reset() {
		
		// References are dropped before release so a pooled element keeps no owner or data object.
		// getName and getParent fail until initialize runs again.
		owner = null;
		elementType = null;
		dataObject = null;
		
		DocumentModel.elementPool.release(this);
	}
	
	/** Returns the document associated with this element. **/
	public final DSM getDocument() { return owner; }
	/** Returns the underlying data object. **/
	public Object getDataObject() { return dataObject; }
	/** Returns the content of this element. **/
	public Object getContent() { return dataObject; }
	/** Returns the name of this element. **/
	public final String getName() { return elementType.getName(); }
	
	public final void setElementType(DSMElementType elementType) { 
		// Any type passed in must be an ElementModel, or the cast throws ClassCastException.
		this.elementType = (ElementModel) elementType;
	}
	
	/** Returns the type of this element. **/
	public final DSMElementType getElementType() { return elementType; }
	
	/** Returns the value of the specified attribute. **/
	public final DSMAttr getAttribute(String attrName, AttributeDescriptor ad) {		

		if(ad != null) {				
			AttributeModel amodel = (AttributeModel) ad;
			
			// bit 1 marks a multi-valued attribute
			if((amodel.flags & 1) != 0) {
				// An empty array counts as absent, like null, so no attribute with zero values is
				// ever returned.
				Object values[] = amodel.getValues(dataObject);
				if(values != null && values.length > 0) {
					return new AttributeImpl(attrName, values);
				}
			} else {
				Object value = amodel.getSingleValue(dataObject);
				if(value != null) {
					return new AttributeImpl(attrName, value);
				}
			}			
		}
		
		return null;
	}	

	/** Returns TRUE if the element has an attribute with the specified name. **/
	public final boolean hasAttribute(String attrName, AttributeDescriptor ad) {
		if(ad == null) return false;
		
		AttributeModel amodel = (AttributeModel) ad;
		boolean exists = false;
		
		// Uses the same tests as getAttribute, so this is true exactly when getAttribute returns
		// non-null.
		if((amodel.flags & 1) != 0) {
			Object values[] = amodel.getValues(dataObject);
			if(values != null && values.length > 0) exists = true;
		} else {
			if(amodel.getSingleValue(dataObject) != null) exists = true;
		}			

		return exists;
	}
	
	/** Removing attributes is not supported; always throws {@link DSMException}. **/
	public final boolean removeAttribute(String attrName, AttributeDescriptor ad) throws DSMException {
		// %1% takes the attribute name and %2% the element type's display name.
		throw new DSMException(StringUtils.format(
			"Cannot remove attribute '%1%'.\nRemoving of attributes is not supported for '%2%' element type!",
			attrName, elementType.getDisplayName()
		));
	}	
	
	/** Gets the single value of the specified attribute. 
	 * 
	 * @return The value of the attribute, or null if there is no descriptor.  
	 */
	public final Object getAttributeValue(String attrName, AttributeDescriptor ad) {
		return (ad != null) ? ((AttributeModel) ad).getSingleValue(dataObject) : null;
	}

	/** Gets the values of the specified attribute. 
	 * 
	 * @return The values of the attribute, or null if there is no descriptor.  
	 */
	public final Object[] getAttributeValues(String attrName, AttributeDescriptor ad) {
		return (ad != null) ? ((AttributeModel) ad).getValues(dataObject) : null;
	}
	
	/** Gets the content object of the specified attribute. 
	 * 
	 * @return The content object of the attribute, or null if there is no descriptor.  
	 */
	public final Object getAttributeObject(String attrName, AttributeDescriptor ad) {
		return (ad != null) ? ((AttributeModel) ad).getObject(dataObject) : null;
	}
	
	/** Setting attributes is not supported; always returns null. */
	public final Object setAttribute(String attrName, AttributeDescriptor ad, Object value) throws DSMException {
		// The value is ignored and nothing changes; unlike removeAttribute, this does not throw.
		return null;
	}

	public final Enumeration emptyEnumeration() {
		return ArrayUtil.EMPTY_ENUMERATION;
	}
	
	public DSMElement getParent() { 
		return elementType.getParent(dataObject, owner);
	}
	public Enumeration getChildElements() throws DSMException { return ArrayUtil.EMPTY_ENUMERATION; }

	/** Searches the ancestors for the nearest element accepted by the given type. **/
	public final DSMElement findChild(GOMElementType childType) {
		
		// This local shadows the elementType field; the test uses the requested type, not this
		// element's type.
		ElementModel elementType = (ElementModel) childType.getDSMElementType();
		
		// The walk starts at the parent, so this element itself is never tested. Every ancestor
		// must be a ModelElement, or the cast fails.
		for(ModelElement child = (ModelElement) getParent(); child != null; child = (ModelElement) child.getParent()) {
			if(elementType.accepts(child.dataObject)) return child;
		}
		
		return null;
	}
	
	/** Searches the ancestors for the nearest element accepted by any of the given types. **/
	public final DSMElement findChildOf(GOMElementType[] childTypes) {
		
		int count = childTypes.length;
		for(ModelElement child = (ModelElement) getParent(); child != null; child = (ModelElement) child.getParent()) {
			// For each ancestor all types are tried, so the nearest matching ancestor wins
			// whatever the array order. An empty array gives null.
			for(int i = count; --i >= 0; ) {
				if(((ElementModel) childTypes[i].getDSMElementType()).accepts(child.dataObject))
					return child;
			}
		}
		
		return null;
	}

	public final Enumeration getChildren(Object args[], GOMElementType childType) {
		
		// args[0] must be a ChildrenAccessor. Children are listed only when its model accepts this
		// data object.
		ChildrenAccessor accessor = (ChildrenAccessor) args[0];
		
		if(accessor.elementModel.accepts(dataObject)) {
			
			Object children[] = accessor.getChildObjects(dataObject);			
			if(children != null && children.length > 0) {
				ElementModel childET = (ElementModel) childType.getDSMElementType();
				// Plain child types get elements from owner.createChild. Other types are wrapped,
				// with this element's data object and type passed along.
				return childET.isPlain() ? 
						createChildEnumeration(children, childET) :
						createWrappedEnumeration(children, childET)
				;
			}
		}
		
		return ArrayUtil.EMPTY_ENUMERATION;
	}
	
	private Enumeration createChildEnumeration(Object children[], ElementModel childET) {

		return new Enumeration() {
			
			private int index = 0;
			// The array is not copied, so changes to its slots before iteration ends show through.
			private int count = children.length;
			
			public boolean hasMoreElements() {
				return index < count;
			}
			
			public Object nextElement() {
				if(index >= count) throw new NoSuchElementException();
				// Each child element is made only when it is requested.
				return owner.createChild(children[index++], childET);
			}
		};
	}
	
	protected Enumeration createWrappedEnumeration(Object children[], ElementModel childET) {

		return new Enumeration() {
			
			private int index = 0;
			private int count = children.length;
			
			public boolean hasMoreElements() {
				return index < count;
			}
			
			public Object nextElement() {
				if(index >= count) throw new NoSuchElementException();
				
				return new ChildElementWrapper(owner, children[index++], childET, dataObject, elementType);
			}
		};
	}
	
	public Enumeration getChildrenOfType(GOMElementType elementType) throws DSMException {
		
		return ArrayUtil.EMPTY_ENUMERATION;
	}
	
	public Enumeration getChildrenOfTypes(GOMElementType elementTypes[]) throws DSMException {

		return ArrayUtil.EMPTY_ENUMERATION;
	}

	/**
	 * Always zero, even when getChildren yields children.
	 */
	public int getChildCount() throws DSMException {
		return 0;
	}
	
	public int countChildrenOfType(GOMElementType childType) throws DSMException {
		return 0;
	}
	
	public int countChildrenOfTypes(GOMElementType[] childTypes) throws DSMException {

		return 0;
	}
	
	/** Always returns null. **/
	public String getTextValue() {
		return null;
	}
	
	public Object getValue() throws DSMException { 
		return null;
	}	
	public Object[] getValues() throws DSMException { 
		return null;
	}	
	public Object getRawValue() throws DSMException { 
		return null;
	}
	public Object setValue(Object value) throws DSMException {
		return null;
	}
	
}
