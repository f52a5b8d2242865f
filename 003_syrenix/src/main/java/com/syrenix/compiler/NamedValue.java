/*
 * Mutable name and value pair exposed as a FlexVar; package code sets both fields directly, while
 * FlexVar callers can read both but change only the value.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.FlexVar;

/**
 * Named value.
 */
final class NamedValue implements FlexVar
 {

  /**
   * Clears both fields so the same instance can be filled again.
   */
  void reset()
   {
    name = null;
    value = null;
   }


  /********************************************************************
   * FlexVar implementation
   ********************************************************************/

  public String getName()
   {
    return name;
   }

  public Object getValue()
   {
    return value;
   }

  public void setValue(Object update)
   {
    this.value = update;
   }


  /********************************************************************
   * Internal data
   ********************************************************************/

  String name;
  Object value;

 }
