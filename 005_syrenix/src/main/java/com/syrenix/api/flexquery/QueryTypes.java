/*
 * Defines the Class constants that FlexQuery code reports as value types, plus integer mode flags
 * and a name suffix; query base classes pick one of these, so ArgumentQuery defaults to
 * OBJECT_TYPE and BoolQuery passes BOOLEAN_TYPE.
 */
package com.syrenix.api.flexquery;

import com.syrenix.api.util.Binary;

import java.awt.Rectangle;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This interface contains data type constants for FlexQueries.  
 */

public interface QueryTypes
{
  //--- Java value classes for expression evaluation results

  public static final Class VOID_TYPE = Void.class; //java.lang.Void

  public static final Class STRING_TYPE = String.class; //java.lang.String

  public static final Class NUMBER_TYPE = Number.class; //java.lang.Number

  /**
   * INTEGER_TYPE is a subclass of NUMBER_TYPE, so Number.class.isAssignableFrom(Integer.class)
   * holds for an integer-typed result.
   */
  public static final Class INTEGER_TYPE = Integer.class;
  
  public static final Class BOOLEAN_TYPE = Boolean.class;
  
  public static final Class DATE_TYPE = Date.class; //java.util.Date
  
  public static final Class BINARY_TYPE = Binary.class;
  
  public static final Class OBJECT_TYPE = Object.class; //java.lang.Object
  
  public static final Class OBJECT_ARRAY_TYPE = Object[].class;

  public static final Class VECTOR_TYPE = Vector.class;

  public static final Class ENUMERATION_TYPE = Enumeration.class;

  public static final Class COMPARABLE_TYPE = Comparable.class;

  public static final Class FLEX_QUERY_TYPE = FlexQuery.class;

  public static final Class FLEX_VAR_TYPE = FlexVar.class;

  public static final Class ARGUMENT_LIST_TYPE = ArgumentList.class;

  public static final Class RECTANGLE_TYPE = Rectangle.class;

  /**
   * Unlike BOOLEAN_TYPE, which is the class of result values, this is the class of the query
   * objects themselves.
   */
  public static final Class BOOLEAN_QUERY_TYPE = BooleanQuery.class;

  //---- Flags that describe various expression types and attributes ---

  public static final int MODE_SCALAR = 1;
  public static final int MODE_SEQUENCE = 2;
  public static final int MODE_GROUP = 3;
  public static final int MODE_NESTED = 4;

  /**
   * The first four modes use the values 1 to 4, while 8 and 16 are separate bits above them, so 2
   * | 8 gives 10 and both parts can be masked back out.
   */
  public static final int MODE_ORDERED = 8;
  public static final int MODE_KEYED = 16;

  String ELEMENT_SUFFIX = "_element";

  public static final int MODE_NONE = 0;

}
