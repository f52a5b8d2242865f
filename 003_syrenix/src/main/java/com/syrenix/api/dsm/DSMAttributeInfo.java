package com.syrenix.api.dsm;

// Provides information on an attribute
// specific to a certain element type 
 
public interface DSMAttributeInfo extends Named,Labeled{
 	  
	  // Retrieves the display name of the attribute.
	  String getDisplayName(); 	  
	  	  
	  // Gets the ID of the attribute
  	  String getId(); 	  

	  // Whether the attribute is required
  	  boolean isRequired(); 	  
  	  
  	  // Whether the attribute cannot be modified
  	  boolean isReadOnly(); 	  
  	  
  	  // Whether the attribute may have a set of values
  	  boolean isMultiValued(); 	  
  	  
  	  // Returns the allowed values for the attribute
  	  Object[] getAllowedValues(); 	  


}
