/*
 * Supplies an element's or attribute's value by evaluating a formula query against the given
 * element node, so each read computes it again. Every read method goes through evaluateQuery,
 * which turns a FlexQueryException into a GeneratorException whose message names the element type,
 * or the attribute and its declaring type. The multiValued flag, read once in the constructor,
 * decides whether a result is handled as an Object[] group or as a single value, and setValue
 * always throws.
 */
package com.syrenix.render;

import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.dsmtype.DsmAttribute;
import com.syrenix.dsmtype.ElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

public final class CalculatedValue implements ExpressionEvaluator
{
   private static final String ELEMENT_VALUE_ERROR =
      "at Formula Expression for Calculated Element Value of Element Type '%1%'";
   private static final String ATTRIBUTE_VALUE_ERROR =
      "at Formula Expression for Calculated Attribute '%1%' in Element Type '%2%'"; 

   /**
    * Exactly one of elementType and attribute is set, depending on the constructor used, and that
    * choice selects the error and assignment messages.
    */
   private FlexQuery query;
   private ElementType elementType = null;
   private DsmAttribute attribute = null;
   private boolean multiValued;
   
   public CalculatedValue(FlexQuery formula, ElementType dsmType)
   {
      query = formula;
      elementType = dsmType;
      multiValued = dsmType.isMultiValued();
   }
      
   public CalculatedValue(FlexQuery formula, DsmAttribute dsmAttr)
   {
      query = formula;
      attribute = dsmAttr;
      multiValued = dsmAttr.isMultiValued();
   }
   
   private Object evaluateQuery(ElementNode node, QueryContext sys)
      throws GeneratorException
   {
      try
      {
         return sys.evaluateIn(query, node);
      }
      catch (FlexQueryException e)
      {
         String fmt = (elementType != null)
                    ? StringUtils.format(ELEMENT_VALUE_ERROR, elementType.getName())
                    : StringUtils.format(ATTRIBUTE_VALUE_ERROR,
                         attribute.getAttributeName(), attribute.getDeclaringType().getName());
         throw new GeneratorException(e, fmt);
      }
   }
   
   /**
    * In multi-valued mode the result must be an Object[] to match anything; the scan runs from the
    * end, and a null value matches a null entry. For example, result {"a","b"} with value "b"
    * gives true, and a null result gives false even for a null value. In single-valued mode two
    * nulls count as equal.
    */
   public boolean containsValue(ElementNode node, QueryContext sys, Object value)
      throws GeneratorException
   {
      Object result = evaluateQuery(node, sys);
      
      if (multiValued)
      {
         if (result instanceof Object[])
         {
            Object[] group = (Object[]) result;
            if (value != null)
            {
               for (int i = group.length; --i >= 0; )
                  if (value.equals(group[i]))
                     return true;
            }
            else
            {
               for (int i = group.length; --i >= 0; )
                  if (group[i] == null)
                     return true;
            }
         }
         return false;
      }
      else
      {
         return (result != null) ? result.equals(value) : (value == null);
      }
   }
   
   public Object getValue(ElementNode node, QueryContext sys)
      throws GeneratorException
   {
      Object result = evaluateQuery(node, sys);
      
      // For a multi-valued result only the first entry is returned, and an empty group gives null;
      // for example, {"x","y"} yields "x".
      if (multiValued && result != null)
      {
         Object[] group = (Object[]) result;
         result = (group.length > 0) ? group[0] : null;
      }
      
      return result;
   }

   public Object[] getValues(ElementNode node, QueryContext sys)
      throws GeneratorException
   {
      Object result = evaluateQuery(node, sys);
      
      // A single value is wrapped in a one-element array, a multi-valued result is returned as the
      // evaluated array itself, and null gives ArrayUtil.EMPTY_ARRAY.
      if (result != null)
         return multiValued ? (Object[]) result : new Object[]{result};
      
      return ArrayUtil.EMPTY_ARRAY;
   }
   
   public Object getRawValue(ElementNode node, QueryContext sys)
      throws GeneratorException
   {
      return evaluateQuery(node, sys);
   }
   
   /**
    * Assignment is always rejected; the attribute message puts the declaring type's global name
    * before '/@' and the attribute name after it.
    */
   public Object setValue(ElementNode node, Object value)
    throws GeneratorException
   {
      String fmt = (elementType != null)
         ? StringUtils.format("The value of element of '%1%' type is dynamically calculated and cannot be assigned.",
              elementType.getName())
         : StringUtils.format("The value of attribute '%2%/@%1%' is dynamically calculated and cannot be assigned.",
              attribute.getAttributeName(), attribute.getDeclaringType().getGlobalName()); 

      throw new GeneratorException(fmt);
   }
}
