/*
 * Flattens the values of a HashMap into one enumeration: a Vector value contributes each of its
 * elements, any other value contributes itself. Order follows the map's value iterator.
 */
package com.syrenix.compiler;

import com.syrenix.engine.SingleValueEnumeration;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Enumeration of values of all elements of underlying hash map,
 * where each element is either a scalar value or vector of objects.
 */
final class ValueEnumeration implements Enumeration
 {

  ValueEnumeration(HashMap source)
   {
    valueIterator = source.values().iterator();
   }


  /*********************************************
   * Enumeration implementation
   *********************************************/

  public boolean hasMoreElements()
   {
    // Advances through map values until one yields an element; empty vectors are skipped over this
    // way.
    for(;;)
     {
      if(currentEnumeration != null && currentEnumeration.hasMoreElements())
       return true;

      if(!valueIterator.hasNext())
       break;

      Object object = valueIterator.next();

      if(object instanceof Vector)
       currentEnumeration = ((Vector)object).elements();
      else
       {
        // One wrapper is reused for every scalar; it is only reset once the previous enumeration
        // is exhausted, so no element is lost.
        if(wrapper == null)
         wrapper = new SingleValueEnumeration(object);
        else
         wrapper.reset(object);

        currentEnumeration = wrapper;
       }
     }

    return false;
   }


  /*********************************************
   * Enumeration implementation
   *********************************************/

  public Object nextElement()
   {
    // Calling hasMoreElements here lets callers skip it and still move on to the next map value.
    if(!hasMoreElements())
     throw new NoSuchElementException();

    return this.currentEnumeration.nextElement();
   }


  /*********************************************
   * Internal data
   *********************************************/

  private Iterator valueIterator;
  private Enumeration currentEnumeration = null;
  private SingleValueEnumeration wrapper = null;

 }
