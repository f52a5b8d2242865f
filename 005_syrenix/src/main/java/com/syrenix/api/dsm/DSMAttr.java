package com.syrenix.api.dsm;

/**
 * Represents an attribute associated with a DSM element in a key-value form.
 */
public
interface DSMAttr
{
 /**
  * Implicitly public static final; read through any implementor, such as DSMAttrImpl, it still
  * gives DSMAttr.class.
  */
 Class selfClass = DSMAttr.class;

 /**
 * Releases the resources associated with the DSMAttr object.
 */
 void reset();

 /**
 * Returns the name of the attribute. 
 *
 * @return the name associated to the attribute. 
 */
 String getName();

 /**
 * Returns the attribute value. If the attribute has multiple values,
 * the first value is returned.
 */

 public Object getValue() throws DSMException;


 /**
 * Returns an array of all values.
 *
 * @return an array of all values.
 */
 Object[] getValues() throws DSMException;

 /**
 * Returns the single-value object for the attribute.
 *
 * @return A single object for the attribute.
 */
 Object getSingleValue() throws DSMException;

 /**
 * Sets new values for the attribute. 

 * @param value A new value or an array of values.
 *
 * @return The prior value.
 */
 Object setValue( Object value ) throws DSMException;

}
