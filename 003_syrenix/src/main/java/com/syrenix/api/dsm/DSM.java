package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.generator.GOMElementType;

/**
 * A data source model is reached from getRootElement and closed with close() when done.
 */
public interface DSM {

	Class DSM_CLASS = DSM.class;
	
//---------------------------------

	// Gets the name/title of the DSM data source.
	String getDescription();
	   
	// Gets the root element of the Data Source Model.
	DSMElement getRootElement();
	
	// Finds an element of the specified types that refers to the specified value
	DSMElement  findElement(Object value, GOMElementType[] elementTypes);

	// Gets the <code>FlexQueryContext</code> objects related to the DSM object. 
    FlexQueryContext[] getContexts(); 		  	

	// Creates a new document
	DSMElementBase createDocument() throws DSMException;

        /**
         * AbstractDSM returns null, so callers must handle a model without images.
         */
        DSMImageProvider getImageProvider();	   

   //============================ CLOSE =====================
	
   void close() throws DSMException;
 	
}
