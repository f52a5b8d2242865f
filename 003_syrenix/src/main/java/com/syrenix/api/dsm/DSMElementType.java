package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

//=======================================================
// Provides information on a element type 
//========================================================

public interface DSMElementType extends Named,Labeled{

	Class DSM_ELEMENT_TYPE_CLASS = DSMElementType.class;
 	  
    // Gets the name of the element type
    String getTypeName();

	   // Gets the display name for the element (to use in GUI)
 	   String getDisplayName();

	   // Gets a localized name to display to the user
	   String getLocalizedName(boolean useCustomTypeNameAlias);

	   // Gets a description for the element type
	   String getDescriptionText();

	   /**
	    * AbstractDSMElementType returns false for this and isEmpty unless overridden.
	    */
	   boolean isAbstract();

	   boolean isEmpty();

	  // Gets the enum element constants
	  DSMEnumConstant[]	getEnumConstants();

	  // Retrieves the base type
	  String getBaseType();

	  // Gets the namespace for the element (if any)
 	  String getNamespace();

	  // Returns the value constants of the element type.
	  DSMValueInfo[] getValueInfos();

	  // Returns the attributes of this element type.
	  DSMAttributeInfo[] getAttributeInfos();

	  // Checks if the element fits this element type.
	  boolean isValidFor(DSMElement  elem) throws DSMException;

	   // Retrieves the pattern string, if type has such pattern.
	  String getPattern();

    /**
     * Stored as given. AbstractDSMElementType starts with null, so getGomType may return null.
     */
    void setGomType(GOMElementType gomType);
    GOMElementType getGomType();

}
