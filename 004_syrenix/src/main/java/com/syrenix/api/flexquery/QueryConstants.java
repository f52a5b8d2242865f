/*
 * Shared Class handles, flag values and keys for query code. ParamQuery and Operation implement
 * this interface to use them unqualified, and every field is implicitly public static final.
 */
package com.syrenix.api.flexquery;

import com.syrenix.api.util.Binary;

import java.awt.Rectangle;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * Constants for FlexQuery implementations.
 */
public interface QueryConstants
{
   // common class objects
   
   Class VOID_CLASS = Void.class;
   Class STRING_CLASS = String.class;
   Class NUMBER_CLASS = Number.class;
   Class INTEGER_CLASS = Integer.class;
   Class BOOLEAN_CLASS = Boolean.class;
   Class DATE_CLASS = Date.class;
   Class BINARY_CLASS = Binary.class;
   
   /**
    * OBJECT_CLASS is the default result type of ParamQuery and BaseFlexQuery, and the type
    * ValueQuery reports for a null value.
    */
   Class OBJECT_CLASS = Object.class;
   Class OBJECT_ARRAY_CLASS = Object[].class;   
   Class VECTOR_CLASS = Vector.class;
   Class MAP_CLASS = Map.class;    
   
   Class ENUMERATION_CLASS = Enumeration.class;
   
   Class COMPARABLE_CLASS = Comparable.class;   
   
   Class FLEX_QUERY_CLASS = FlexQuery.class;
   Class FLEX_VAR_CLASS = FlexVar.class;
   
   Class ARGUMENT_LIST_CLASS = ArgumentList.class;
   
   Class RECTANGLE_CLASS = Rectangle.class;
   
   Class BOOLEAN_QUERY_CLASS = BooleanQuery.class;
   
   // flag values
   
   public static final int FLAG_ONE = 1;
   public static final int FLAG_TWO = 2;
   /**
    * FLAG_THREE equals FLAG_ONE | FLAG_TWO, so a bitwise test against it matches when either of
    * those bits is set; the other flags are distinct single bits.
    */
   public static final int FLAG_THREE = 3;
   public static final int FLAG_FOUR = 4;
   public static final int FLAG_EIGHT = 8;
   public static final int FLAG_SIXTEEN = 16;
   
   
   // keys
   
   static final String ELEMENT_KEY = "_element";
   
   
   // common defaults
   
   static final int NONE = 0;   
}
