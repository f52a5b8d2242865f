/*
 * Static helpers for query types and values: naming types for messages, checking a query's result
 * type, default values for simple types, and converting values to display strings or object
 * arrays. The simple-type tables are parallel arrays, so each type, its name and its default value
 * share one index.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.SyreNixException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

public class TypeUtils
{
  private static final String voidName = "void";
  
  /**
   * Must stay aligned with simpleTypeNames and defaultValues; the lookup loops use a single index
   * across all three.
   */
  private static final Class[] simpleTypes = {
	  TypeCodes.NUMBER_TYPE, TypeCodes.INTEGER_TYPE, 
	  TypeCodes.STRING_TYPE, TypeCodes.BOOLEAN_TYPE
  };
  private static final String[] simpleTypeNames = {"Number", "Integer", "String", "Boolean"};
  private static final Object[] defaultValues = {ArrayUtil.ZERO_NUMBER, ArrayUtil.ZERO, StringUtils.EMPTY, Boolean.FALSE};
  
  
  /**
    * @return true if given type is a simple Java type like Integer, Boolean, 
    * Number or String. 
    */
  public static boolean isSimpleType(Class type)
  {
    // isAssignableFrom means subclasses of a listed type also count as simple. The loops here scan
    // from the last entry down, so when a type matches several entries, the highest index wins.
    for (int i = simpleTypes.length; --i >= 0;)
      if (simpleTypes[i].isAssignableFrom(type))
        return true;
    return false;
  }
  
  public static boolean isNullType(Class type)  { return type == NullType.TYPE; }


  public static String getTypeName(Class type) 
  {
    if (type == null || type == TypeCodes.VOID_TYPE)
      return voidName;
    
    for (int i = simpleTypes.length; --i >= 0;)
      if (simpleTypes[i].isAssignableFrom(type))
        return simpleTypeNames[i];
    
    // Types that are neither void nor simple use ArrayUtil.className, except the null type, which
    // is named "null".
    return (type != NullType.TYPE ? 
              ArrayUtil.className(type, true) : "null");
  }
  
  
  
  public static String getShortTypeName(Class type) 
  {
    String typeName;
    if (type == null || type == TypeCodes.VOID_TYPE)
      return voidName;
    
    for (int i = simpleTypes.length; --i >= 0;)
      if (simpleTypes[i].isAssignableFrom(type))
        return simpleTypeNames[i];
    
    typeName = (type != NullType.TYPE ? 
                  ArrayUtil.className(type, true) : "null");
    
    // Drops everything up to the last '.', so "java.util.Vector" becomes "Vector".
    int i = typeName.lastIndexOf('.');
    if (i >= 0)
      typeName = typeName.substring(i + 1);
    
    return typeName;
  }
  
  
  
  /**
   * Unlike getShortTypeName, this neither handles null or void nor maps simple types to their
   * fixed names.
   */
  public static String getSimpleName(Class type) 
  {
    String typeName = ArrayUtil.className(type, true);
    int i = typeName.lastIndexOf('.');
    if (i >= 0)
      typeName = typeName.substring(i + 1);
    
    return typeName;
  }
  
  
  
  /**
    * @return the default value of a simple type, or null for any other type
    */
  static Object getDefaultValue(Class type)
  {
    for (int i = simpleTypes.length; --i >= 0;)
      if (simpleTypes[i].isAssignableFrom(type))
        return defaultValues[i];
    return null;
   
  }
  
  
  
  /**
    * Checks if given query returns a value of given type, and if not - throws an exception. 
    * @param query
    * @param expectable the type that given query should return
    * @throws FlexQueryException if types do not match
    */
  public static void checkReturnType(FlexQuery query, Class expectable) throws FlexQueryException
  {
    // A null query or a null expected type skips the check.
    if (query == null || expectable == null)
      return;
    
    Class found = query.getResultType();
    if (!expectable.isAssignableFrom(found))
    {
      String msg = StringUtils.format("Query should return '%1%' type !\nFound returned type:  %2%",
                                    getShortTypeName(expectable), 
                                    getShortTypeName(found));
      throw new FlexQueryException(msg); 
    }
  }
  
  
  /**
   * expectable1 must not be null whenever query is non-null; expectable2 is consulted only when
   * expectable1 does not match.
   */
  public static void checkReturnTypeEither(FlexQuery query, Class expectable1, Class expectable2) 
  throws FlexQueryException
  {
    if (query == null)
      return;
    
    Class found = query.getResultType();
    if (!expectable1.isAssignableFrom(found) && !expectable2.isAssignableFrom(found))
    {
      String msg = StringUtils.format("Query should return '%1%' or '%2%' type !\nFound returned type:  %3%",
                                    getShortTypeName(expectable1), 
                                    getShortTypeName(expectable2), 
                                    getShortTypeName(found));
      throw new FlexQueryException(msg); 
    }
  }
  
  
  
  /**
    * Makes a single string from the given object's string representation. 
    */
  public static String toDisplayString(Object value) 
  {
    if (value instanceof String)
      return (String)value;

    if (value == null)
      return StringUtils.EMPTY;
    
    if (value instanceof Number)
    {
      String numText = ((Number)value).toString();
      // Whole-valued doubles lose their trailing ".0": 3.0 displays as "3", while 3.5 stays "3.5".
      if (numText.endsWith(".0"))
        numText = numText.substring(0, numText.length() - 2);
      
      return numText;
    }

    // Primitive arrays such as int[] are not Object[], so they fall through to toString below.
    if (value instanceof Object[])
    {
      Object[] values = (Object[])value;
      int n = 0;
      Object item;
      StringBuffer sb = new StringBuffer();
      // Null items and items with empty text are skipped, and the rest are joined with single
      // spaces: {"a", null, "", 2.0} gives "a 2".
      for (int i = 0, cnt = values.length; i < cnt; i++)
        if ((item = values[i]) == null) continue;
        else
        {
          String text = item.toString();
          if (item instanceof Number && text.endsWith(".0"))
            text = text.substring(0, text.length() - 2);
          
          if (text.length() > 0)
          {
            if (n > 0) sb.append(' ');
            sb.append(text);
            ++n;
          }
        }
      
      return sb.toString();
    }

    return value.toString();
  }
  
  
  
  static boolean isEmptyValue(Object value) 
  {
    if (value == null) return true;
    
    if (value instanceof Object[])
    {
      Object[] values = (Object[])value;
      Object item;
      // An array counts as empty when all of its items are null or have empty text, including an
      // array of length zero.
      for (int i = values.length; --i >= 0;)
      {
        if ((item = values[i]) == null) continue;
        if (item.toString().length() > 0) return false;
      }
      return true;
    }
    
    return value.toString().length() == 0;
  }
  
  
  
  public static Object[] toObjectArray(Object array) 
  {
    if (array instanceof Object[])
      return (Object[])array;
    
    if (array instanceof Collection)
      return ((Collection)array).toArray();
    
    // Enumerations and iterators are drained by the conversion, so the caller's source is used up
    // afterwards.
    if (array instanceof Enumeration)
      return ArrayUtil.toVector((Enumeration)array).toArray();
    
    if (array instanceof Iterator)
      return ArrayUtil.toVector((Iterator)array).toArray();
    
    // Only a map's values are kept; its keys are dropped.
    if (array instanceof Map)
      return ((Map)array).values().toArray();
    
    // Any other non-null value, including a primitive array, is wrapped as a single element.
    if (array != null)
      return new Object[] {array};
    
    return ArrayUtil.EMPTY_ARRAY;
  }
  
  
  
  /**
    * Returns index of value in given options array. 
    * @throws SyreNixException if value is absent in the option set
    */
  public static int indexOfChoice(String varName, String value, String[] options)
  throws SyreNixException
  {
    // The search runs from the end, so a duplicated option returns its last index.
    for (int i = options.length; --i >= 0;)
      if (value.equals(options[i]))
        return i;
    
    throw new SyreNixException(
                StringUtils.format("Illegal '%1%' parameter value: \"%2%\"", varName, value));
  }

}
