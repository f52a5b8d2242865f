package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.generator.GOMElementType;

/**
 * Defines common interface methods for accessing a specific Document Storage Model. 
 */

public
interface DSM
{
 /**
  * Interface fields are implicitly public static final, so every implementor inherits this
  * constant. It always holds DSM.class, never the implementing class.
  */
 Class selfClass = DSM.class;

 /**
 * Returns the namespace of the document storage model or null.
 */
 String getNamespace();

 /**
 * Returns the type of DSM. 
 */
 DSMType getType();

 /**
 * Returns the root element of the DSM.
 */
 DSMElement getRootElement();

 /**
 * Finds and returns the element of a document identified by the specified id 
 * and element types, or null if there is no such element.

 * @param id identifier
 * @param idt identifier type
 */
 DSMElement findElement( Object id, GOMElementType[] idt );

/**
 * Returns the FlexQueryContext objects of this DSM. 
 */
 FlexQueryContext[] getQueryContexts(); 

 /**
 * Returns a custom MapDSMElement element that can be used to set, 
 * get and store dynamic content in a DSM. 
 */
 MapDSMElement getCustomElement() throws DSMException; 

 /**
 * Initializes the DSM 
 */
 void initialize() throws DSMException;

}
