package com.syrenix.api.dsm;

import com.syrenix.api.generator.ProgressIndicator;

/**
 * Describes a Document Storage Model type.
 */

public
interface DSMType
{
 /**
  * Implicitly public static final; it is always DSMType.class.
  */
 Class selfClass = DSMType.class;

 /* Specifies the template from which this DSM type is to be initialized. */
 void setSource( DSMTemplate tpl ) throws DSMException;
 
 /**
 * Returns the name of this DSM type. 
 */
 String getName();

 /**
 * Returns the element types defined in this DSM type. 
 */
 DSMElementType[] getElementTypes();

 /**
 * Tests if this DSM type supports nesting.
 */
 boolean isNested();

 Class[] getClasses( Class baseClass );

 /**
 * Creates a new DSM of this type. 
 */
 DSM createDocument( Object[] tree, ProgressIndicator progInd ) throws DSMException;

 /**
 * Returns the element renderer for this DSM type.  
 */
 DSMRenderer getRenderer();


 // Helper methods
 Class getJavaClass( int type );
 /**
  * Uses the same integer codes as getJavaClass; AbstractDSMType maps them in both directions.
  */
 int getTypeCode( Class javaType );
 /**
  * AbstractDSMType returns 4 here and 0 from getKind.
  */
 int getVersion();
 int getKind();


} // class DSMType
