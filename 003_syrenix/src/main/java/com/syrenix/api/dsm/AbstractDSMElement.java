/*
 * Base class for DSM elements: it stores the owning DSM, an optional name and an element type, and
 * gives empty defaults for everything else. By default an element has no value, no attributes, no
 * children and no parent or ancestors, so subclasses override only what their data source
 * supports. The attribute value helpers all go through getAttribute, so a subclass that overrides
 * that one method also makes them work.
 */
package com.syrenix.api.dsm;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.engine.StringUtil;
import com.syrenix.api.generator.GOMElementType;

import java.util.Enumeration;

public abstract class AbstractDSMElement implements DSMElement{
	

    /**
     * Set by the constructors and read by getDSM and getLabel; reset sets all three back to null.
     */
    protected DSM dsm;
	protected String name = null;
    protected DSMElementType type = null;

		public AbstractDSMElement(){
		}

		public AbstractDSMElement(DSM dsm){
		  	 this.dsm = dsm;
		}

		public AbstractDSMElement(DSM dsm, String name){
		  	 this.dsm = dsm;
			 this.name = name;
		}

    /**
     * Clears the DSM, name and type so the instance no longer refers to its data source; getLabel
     * then returns the empty string.
     */
    public void reset(){
        dsm = null;
        name = null;
        type = null;
    }

	public Object getContent(){
	   	 return null;
	}

	public DSM  getDSM(){
      	 return this.dsm;
	}

	/**
	 * Falls back in order: the explicit name, then the type's name, then StringUtil.EMPTY_STRING,
	 * so the result is non-null as long as getTypeName returns non-null.
	 */
	public String getLabel(){
       return name!=null ? name : (type!=null ? type.getTypeName() : StringUtil.EMPTY_STRING);
	}

	public void setElementType(DSMElementType type){
       	this.type = type;
	}

	public DSMElementType getElementType(){
    	return type;
	}

	public String getTypeName(){
    	return null;
	}

	public Object getValue() throws DSMException{
    	return null;
	}

	public Object[] getValues() throws DSMException{
    	return null;
	}

	public Object getNativeValue() throws DSMException{
    	return null;
	}

	/**
	 * Always throws; the message names the element type's display name, or the label when no type
	 * is set.
	 */
	public Object setValue(Object value) throws DSMException{
        throw new DSMException(StringUtil.formatWithArg("The element of '%1%' type cannot have a value.", getElementType()!=null ? getElementType().getDisplayName() : getLabel()));
	}


   	public DSMAttr   getAttribute(String attrName, DSMAttributeInfo attrInfo) throws DSMException{
        return null;
	}

  	public boolean   hasAttribute(String trName, DSMAttributeInfo attrInfo) {
   		return false;
   	}

  	/**
  	 * Always throws, naming the attribute and the same type-or-label text that setValue uses.
  	 */
  	public boolean   removeAttribute(String trName, DSMAttributeInfo attrInfo) throws DSMException{
		throw new DSMException(StringUtil.formatWithArgs("Cannot remove attribute '%1%'.\nRemoving of attributes is not supported for '%2%' element type!", trName, getElementType()!=null ? getElementType().getDisplayName() : getLabel()));
     }

   	public Enumeration   getAttributeNames(){
		return ArrayUtil.EMPTY_ENUMERATION;
	}

	/**
	 * Returns null when getAttribute finds nothing, which is every case here unless a subclass
	 * overrides getAttribute.
	 */
	public Object    getAttributeValue(String trName, DSMAttributeInfo attrInfo) throws DSMException{
		DSMAttr attr = getAttribute(trName, attrInfo);
        return attr!=null ? attr.getValue() : null;
	}

   	public Object[]    getAttributeValues(String trName, DSMAttributeInfo attrInfo) throws DSMException{
		DSMAttr attr = getAttribute(trName, attrInfo);
        return attr!=null ? attr.getValues() : null;
	}


   	public Object   getAttributeValueOrValues(String trName, DSMAttributeInfo attrInfo) throws DSMException{
		DSMAttr attr = getAttribute(trName, attrInfo);
        return attr!=null ? attr.getValueOrValues() : null;
	}

   	/**
   	 * Returns whatever attr.setValue returns, which DSMAttr describes as the previous value, or
   	 * null when the attribute is absent; no attribute is created in that case.
   	 */
   	public Object setAttributeValue(String trName, DSMAttributeInfo attrInfo, Object value) throws DSMException{
		Object result = null;
		DSMAttr attr = getAttribute(trName, attrInfo);
        if(attr!=null) result = attr.setValue(value);
        return result;
	}

   	public Enumeration   getElementsByValue(Object[] value, GOMElementType elemType) throws DSMException{
   		return ArrayUtil.EMPTY_ENUMERATION;
	}


   	/**
   	 * The child and count methods return the shared empty enumeration or zero, so a leaf element
   	 * needs no overrides.
   	 */
   	public Enumeration   getChildren() throws DSMException{
   		return ArrayUtil.EMPTY_ENUMERATION;
	}

   	public Enumeration   getChildrenOfType(GOMElementType elemType) throws DSMException{
   		return ArrayUtil.EMPTY_ENUMERATION;
	}

   	public Enumeration   getChildrenOfTypes(GOMElementType[] elemTypes) throws DSMException{
   		return ArrayUtil.EMPTY_ENUMERATION;
	}

   	public int   getChildCount() throws DSMException{
   		return 0;
	}

   	public int   getChildCountOfType(GOMElementType elemType) throws DSMException{
   		return 0;
	}

   	public int   getChildCountOfTypes(GOMElementType[] elemTypes) throws DSMException{
   		return 0;
	}

	public DSMElement  getParent(){
        return null;
	}


   	public DSMElement getAncestor(GOMElementType elemType){
  	    return null;
	}

   	public DSMElement getAncestorOfTypes(GOMElementType[] elemTypes){
  	    return null;
	}

}
