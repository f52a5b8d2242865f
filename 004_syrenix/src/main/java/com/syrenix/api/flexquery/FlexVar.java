package com.syrenix.api.flexquery;

/**
 * Variable accessible via FlexQuery expressions.
 */
public interface FlexVar
{
   /**
    * Return the name of the variable corresponding to this object.
    *
    * @return name of this variable
    */
   String getName();

   /**
    * Obtain the value of this variable.
    *
    * @return the value of the variable.
    */
   Object getValue();

   /**
    * Set the variable with the specified value.
    *
    * @param value new value
    */
   void setValue(Object value) throws FlexQueryException;
}
