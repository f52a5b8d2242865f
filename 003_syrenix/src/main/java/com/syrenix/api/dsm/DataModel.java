package com.syrenix.api.dsm;

import com.syrenix.api.generator.ProgressIndicator;

//===================================================
// DSM MANAGER FOR A DATA SOURCE
//===================================================
public interface DataModel{
	
     // Registers a template using this model
	 void registerTemplate(DSMTemplate template) throws DSMException;

     /**
      * AbstractTypeMapping leaves type mapping to getTypeClass and getTypeCode, and defaults
      * strict mode to false.
      */
     String getSchemaName();
 	   	
   // Retrieves the element types.
   DSMElementType[] getElementTypes();
 	   	
   // STRICT Mode ?
    boolean isStrictMode();

   // Array of mapped java classes
   Class[] getJavaClasses();

   // Creates a DSM from the given data source objects.
   // Optional progress indicator may be specified.
   DSM createDocumentFromData(Object[] mapBy, ProgressIndicator progressIndicator) throws DSMException;

   // These methods allow to query for type classes and type codes
   public Class getTypeClass(int typecode);

   /**
    * Maps a class to a DSMConstants TYPE_* code; getTypeClass goes the other way.
    */
   public int getTypeCode(Class type);

   /**
    * AbstractTypeMapping defaults these to 4 and 0.
    */
   public abstract int getMaxDigits();

   public abstract int getMinDigits();
	
}
