package com.syrenix.api.dsm;

//======================================================
// VALUE OF A DSM ATTRIBUTE   
//======================================================
public interface DSMAttr{ 	      	  

	Class DSM_ATTR_CLASS = DSMAttr.class;
	 
	/**
	 * SimpleDSMAttr leaves clear() empty. To drop a value there, call setValue(null), which resets
	 * both the single value and the array.
	 */
	void  clear();
	
	// Retrieves attribute name.
    String getName(); 	  

    // Gets the attribute value as an Object
   	Object   getValue() throws DSMException;

 	// Gets the attribute values as an array of Objects
   	Object[]   getValues() throws DSMException;	 	
   	
    // Gets an array of values if the attribute is multi-valued, a single value otherwise.
   	Object   getValueOrValues() throws DSMException;	

    // Sets attribute value and returns the previous value.
	// It accepts either a single Object value, an <code>Object[]</code> value (a set of values),
	// or <code>null</code> - that will clear attribute value. 
   	Object setValue(Object value) throws DSMException;	   	   

}
