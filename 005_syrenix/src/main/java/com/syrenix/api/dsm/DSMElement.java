package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;

import java.util.Enumeration;

/**
 * Represents a node in a hierarchical DSM tree.
 */

public
interface DSMElement
{
 /**
  * Implicitly public static final; it is always DSMElement.class, whatever implementation it is
  * read through.
  */
 Class selfClass = DSMElement.class;

 /**
 * Releases the resources associated with the DSMElement object.
 */
 void reset();

 /**
 * Returns the owner object associated with this element
 */
 Object getOwner();

 /**
 * Returns the self object associated with this element
 */
 Object getSelf();

 /**
 * Returns the DSM this element belongs to.
 */
 DSM getDSM();

 /**
 * Sets the type of this element. 
 *
 * @param type The type of the element.
 */
 void setType(DSMElementType type);

 /**
 * Returns the type of this element. 
 */
 DSMElementType getType();

 /**
 * Returns the tag string of the element or null if it doesn't have a tag.
 */
 String getTag();

 /**
 * Returns the name of the element. 
 *
 * @return The name of the element.
 */
 String getName();


 /**
 * Returns the value of the element.
 *
 * @return the value associated with it.
 */
 Object getValue() throws DSMException;


 /**
 * Returns an array of all values.
 *
 * @return an array of all values.
 */
 Object[] getValues() throws DSMException;


 /**
 * Returns the content of the element.
 */
 Object getContent() throws DSMException;

 /**
 * Sets value for the element.
 *
 * @return The previous value.
 */
 Object setValue( Object value ) throws DSMException;



 /**
 * Returns the attribute for the specified name and type or null if the element does not have such attribute
 *
 * @param name The name of the attribute.
 * @param type The type of the attribute.
 */
 DSMAttr getAttribute( String name, AttributeType type ) throws DSMException;

 /*
 * Tests if the element has the attribute of the specified name and type.
 *
 * @param name The name of the attribute.
 * @param type The type of the attribute.
 *
 * @returns true if the element has the attribute of the specified name and type, false otherwise.
 */
 boolean hasAttribute( String name, AttributeType type );

 /**
 * Removes the attribute of the specified name and type from the element.
 *
 * @param name The name of the attribute.
 * @param type The type of the attribute.
 *
 * @returns true if the attribute was existing and removed, false if the attribute was not found.
 */
 boolean removeAttribute( String name, AttributeType type ) throws DSMException;


 /*
 * Returns the value of the specified attribute.
 *
 * @param name The name of the attribute.
 * @param type The type of the attribute.
 */
 Object getAttributeValue( String name, AttributeType type ) throws DSMException;

 /*
 * Returns all values of the specified attribute.
 *
 * @param name The name of the attribute.
 * @param type The type of the attribute.
 */
 Object[] getAttributeValues( String name, AttributeType type ) throws DSMException;

 /*
 * Returns the single-value object of the specified attribute.
 *
 * @param name The name of the attribute.
 * @param type The type of the attribute.
 */
 Object getAttributeObject( String name, AttributeType type ) throws DSMException;

 /*
 * Sets the value of the specified attribute.
 *
 * @param name The name of the attribute.
 * @param type The type of the attribute.
 *
 * @param value The new value of the attribute to set 
 */
 Object setAttributeValue( String name, AttributeType type, Object value ) throws DSMException; 

 /*
 * Returns an enumeration of the attributes of the element.
 */
 public Enumeration getAttributes();

 /* Searches for DSM elements with the specified values and of the specified element type */
 public Enumeration findByValues( Object[] values, GOMElementType type ) throws DSMException;

 /*
 * Access to the child elements.
 */
 Enumeration getChildren() throws DSMException;

 /**
  * AbstractDSMElement and MapDSMElement return an empty enumeration here and in the other child
  * methods, never null.
  */
 Enumeration getChildrenOfType( GOMElementType type ) throws DSMException;

 Enumeration getChildrenOfTypes( GOMElementType[] types ) throws DSMException;

 /**
  * Both base classes report 0 here and in the two count methods below, which matches their empty
  * enumerations.
  */
 int getChildCount() throws DSMException;

 int countChildrenOfType( GOMElementType type ) throws DSMException;

 int countChildrenOfTypes( GOMElementType[] types ) throws DSMException;

 /**
  * Both base classes return null, so code walking upward must treat null as the top of the tree.
  */
 DSMElement getParent() throws DSMException;

 /**
  * Returns a single element; both base classes return null.
  */
 DSMElement getChildOfType( GOMElementType type ) throws DSMException;

 /**
  * Takes several types at once, unlike getChildOfType; both base classes return null.
  */
 DSMElement findChildOfTypes( GOMElementType[] types ) throws DSMException;
 

}
