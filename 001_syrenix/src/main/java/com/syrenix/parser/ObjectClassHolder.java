package com.syrenix.parser;

/**
 *   Holds the class object of this holder class, used as a marker type.
 */
final class ObjectClassHolder
{
   /**
    * Marker type: isObjectType() matches only expressions whose getResultType() returns this exact
    * class.
    */
   static final Class objectClass = new ObjectClassHolder().getClass();
}
