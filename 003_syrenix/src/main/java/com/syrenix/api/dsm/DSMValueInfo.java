package com.syrenix.api.dsm;

//====================================
// Value constant Info
//====================================
public interface DSMValueInfo extends Named{
 	  
	  // Gets the displayed text for the value
	  String getLabelText(); 	  
	  	  
	  // Gets the array of related parameters if any.
	  Object[] getParameters();

     // Gets the name (if any)
 	  String getName();
	  
	  // Gets the value of the constant
	  Object getValue(); 	  

	  // Gets the ordinal position (if any)
	  int getOrdinal(); 	  

	  // Whether the value is the element type default
	  boolean isDefault(); 	  

}
