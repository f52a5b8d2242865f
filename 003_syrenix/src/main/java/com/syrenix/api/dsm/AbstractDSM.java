package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.FlexQueryContext;

public abstract class AbstractDSM implements DSM, FlexQueryContext {

   	// Gets the name/title of the DSM data source.
	public String getDescription(){
	   	 return null;
	}


	// Gets the associated FlexQueryContext implementation.
    // By default return itself.
    public FlexQueryContext[] getContexts(){
  		 // A new array on each call holding this object, which serves as its own FlexQueryContext.
  		 return new FlexQueryContext[] {this};
    } 		  	


 	// Not supported by default.
    public DSMElementBase createDocument() throws DSMException{
	   	 // Fails unless a subclass overrides it; the text names the CUSTOM_TYPE_NAME type.
	   	 throw new DSMException("#CUSTOM elements are not supported !");
	}


   // No image provider by default
   public DSMImageProvider getImageProvider(){
       return null;
   }


   //============================ CLOSE =====================

   public void close(){
   }
	
}
