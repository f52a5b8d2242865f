package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

/**
 * Represents type information related to a DSM element. 
 */

public
interface DSMElementType extends Identifiable, Describable
{
 /**
  * Implicitly public static final; it is always DSMElementType.class.
  */
 Class selfClass = DSMElementType.class;

 /*
 * Returns the name that identifies the type.
 */
 String getTypeName();
 
 /*
 * Returns readable name of the type.
 */
 String getDisplayName();

 /*
 * Returns a label of the type.
 */
 String getLabel( boolean withUnderline );

 /*
 * Returns the title of the type.
 */
 String getTitle();


 /* Tests whether an element of this type can have element(s) within. */
 boolean isContainer();

 /* Tests whether the element is a leaf of the tree. */
 boolean isLeaf();


 /**
 * Returns the attribute definitions or null.
 */
 AttributeDefinition[] getAttributeDefinitions();

 /**
  * AbstractDSMElementType returns null here and from getGroup, so callers must handle a missing
  * category or group.
  */
 String getCategory();

 String getGroup();

 /**
 * Returns the child definitions or null.
 */
 ChildDefinition[] getChildDefinitions();

 /**
 * Returns the attribute types or null.
 */
 AttributeType[] getAttributeTypes();

 /**
 * Checks if the specified element is accepted by this type.
 */
 boolean accepts( DSMElement gomEle ) throws DSMException;

 /**
 * Returns the associated key string or null. 
 */
 String getTypeKey();

 /*
 * Sets the GOM type associated with this type.
 */
 void setGomType( GOMElementType type );

 /*
 * Returns the GOM type associated with this type (if any).
 */
 GOMElementType getGomType();


}
