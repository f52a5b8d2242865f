package com.syrenix.api.dsm;

import com.syrenix.api.SyrenixContext;
import com.syrenix.api.util.MultiValueProperties;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

////////////////////////////////////////////
//// Registry of data source model providers and templates

public interface DSMRegistry{
 	  
	 // Registers a data source model provider
	 void  registerProvider(SchemaProvider schemaProvider, Class schemaClass);
	 
	 // Registers a template along with data source model
	 void addTemplateFromSchema(String name, String description, MultiValueProperties parameters, DataModel provider) throws DSMException;
	 	 	 
	 // Registers a template along with data source model provider
	 void addTemplateFromProvider(String name, String description, MultiValueProperties parameters, SchemaProvider provider) throws DSMException;
  		 
	 // Retrieves the registered names
	 Enumeration getRegisteredNames();
  				 
	 // Reads a list of templates information
	 Vector readTemplateList(String localTemplatePath) throws IOException;

     /**
      * Takes a SchemaProvider in addition to the path that readTemplateList takes.
      */
     Vector readTemplateListFrom(String localTemplatePath, SchemaProvider provider) throws IOException;

     Vector getAllEntries();

     /**
      * Names registered here are the ones enumerated by getProviderNames.
      */
     void registerNamedProvider(String providerName, String description, SchemaProvider provider);

     Enumeration getProviderNames();

     DSMTemplate findTemplate(String templatePath);

     // Gets the model by a given name
     DataModel getSchema(String name) throws DSMException;

   	 // Gets the associated engine context
	 SyrenixContext  getEngine();
    
   /**
    * One registered provider: its name, its description and the SchemaProvider whose getSchema
    * yields the DataModel.
    */
   interface ProviderEntry
   {
       String getName();
       String getDescription();
       SchemaProvider getProvider();
   }


}
