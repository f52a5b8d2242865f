package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

import java.util.Enumeration;

/**
 * Element of a DSM tree. Attribute methods take a name plus an optional DSMAttributeInfo.
 * AbstractDSMElement provides defaults: null values, no attributes and no children.
 */
public interface DSMElement {

	/**
	 * Class constant, equal to DSMElement.class.
	 */
	Class DSM_ELEMENT_CLASS = DSMElement.class;
      	  
    // Resets the element.
    void reset();

	   // Retrieves the element content.
	   Object getContent();	 

	   // Retrieves the "value object" of the element.
	   Object getValueObject();  

	   // Retrieves the DSM parent object.
	   DSM getDSM();

	   	 /**
	   	  * AbstractDSMElement.getLabel falls back to this type's name when no name is set, and to
	   	  * an empty string when neither is set.
	   	  */
	   	 DSMElementType getElementType();	   	
		 /**
		  * This replaces the stored type; AbstractDSMElement.reset sets it back to null.
		  */
		 void setElementType(DSMElementType elemType);

		 // Gets the element type name (if any)
		 String getTypeName();

	 	 // Gets the name label (if specified)
	   	 // or type name otherwise.
	   	 String getLabel();

		 //===================== DATA NODE PART  =============================	   	

 // Returns the value of the element.
 Object getValue() throws DSMException;	  	 
	   	
// Gets the values of the element.
Object[]    getValues() throws DSMException;	  	 	  	

	// Gets the native value of the element
	Object   getNativeValue() throws DSMException;	   	

	// Sets the element value, either single, or a set of values.
	Object   setValue(Object value) throws DSMException; 	   	


		        //==================================================

   	  // Gets attribute by name.
	  DSMAttr getAttribute(String attrName, DSMAttributeInfo attrInfo) throws DSMException;

   	  // Checks if element has attribute of specified name.
   	  boolean  hasAttribute(String attrName, DSMAttributeInfo attrInfo);
	
   	  // Removes the attribute of specified name.
	  boolean removeAttribute(String attrName, DSMAttributeInfo attrInfo) throws DSMException;

	  // Gives the enumeration of the attributes of this element.
   	  Enumeration    getAttributeNames();

  	  // Gets the value of an attribute by name;
	  // returns <code>null</code> if attribute not present. 
	Object getAttributeValue(String trName, DSMAttributeInfo attrInfo) throws DSMException;

	// Gets all values of an attribute by name;
  	// returns <code>null</code> if attribute not present.
  	Object[]    getAttributeValues(String attrName, DSMAttributeInfo attrInfo) throws DSMException;

  	// Gets single value or an array of values of an attribute by name;
  	// returns <code>null</code> if attribute is not present.
  	Object    getAttributeValueOrValues(String attrName, DSMAttributeInfo attrInfo) throws DSMException;

  	// Sets the value of an attribute by name.
  	// Returns the attribute value before setting.
	Object setAttributeValue(String attrName , DSMAttributeInfo attrInfo, Object value) throws DSMException;


			//==================================================
 
		  // Gives the enumeration of child elements of this element that match specified value.
		  Enumeration  getElementsByValue(Object[] value, GOMElementType elemType) throws DSMException;

	 	 // Gets all children
		Enumeration  getChildren() throws DSMException;

	 	 // Gets children that match given type.
		Enumeration  getChildrenOfType(GOMElementType elemType) throws DSMException;
		// Gets children that match any of the given types.
		Enumeration  getChildrenOfTypes(GOMElementType[] elemTypes) throws DSMException;
		

	 	    // returns children count
	 	    int getChildCount() throws DSMException;

			// returns the count of children of given type
	 	    int getChildCountOfType(GOMElementType elemType) throws DSMException;
		 
			// returns the count of children of any of the given types
	 	    int getChildCountOfTypes(GOMElementType[] elemTypes) throws DSMException;

  	 	 // Gets the parent element of this element.
  	 	 DSMElement  getParent() throws DSMException;
	 	 
		 // Gets the ancestor of given type
	 	  DSMElement getAncestor(GOMElementType elemType) throws DSMException;

		 // Gets the ancestor of any type from specified list
	 	  DSMElement getAncestorOfTypes(GOMElementType[] elemTypes) throws DSMException;
   
}
