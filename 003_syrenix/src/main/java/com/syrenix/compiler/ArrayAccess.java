/*
 * Represents an indexing expression such as a[i] in a compiled query. The constructor checks the
 * types at parse time: the target must be an array and the index numeric. evaluate reads the
 * element through java.lang.reflect.Array, so primitive and object arrays are handled the same
 * way.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;
import java.lang.reflect.Array;

/* RULES:
   * index of argument type is numeric
   * the indexed expression must be of an array type
*/

final class ArrayAccess extends Expression
{
  private Expression arrayExpr;
  private Expression indexExpr;
  private Class componentType;
  
  
  
  ArrayAccess(Expression array, Expression index,
              ParseContext bracket1, ParseContext bracket2)
  throws FlexQueryException
  {
    super(array.location.start, bracket2.location.end);
    
    Class arrayType = array.getResultType();
    if (!arrayType.isArray())
    {
      String msg = StringUtils.format("Array required.\nFound type: %1%",
                               TypeUtils.getShortTypeName(arrayType));
    
      // The error for a non-array target covers only the array expression, while the error for a
      // bad index covers both brackets.
      throw new FlexQueryException(msg, bracket1.getSource(), array.location);
    }
    
    if (!index.isNumeric())
    {
      String msg = StringUtils.format("Incompatible array index type.\n" + 
                          "Found '%1%', required '%2%'", 
        TypeUtils.getShortTypeName(index.getResultType()),
        TypeUtils.getShortTypeName(TypeCodes.INTEGER_TYPE));

      throw new FlexQueryException(msg, bracket1.getSource(), 
                                        new Span(bracket1.location.start, bracket2.location.end));
    }
    
    this.arrayExpr = array;
    this.indexExpr = index;
    // The component type becomes the result type, so a[0] on a String[] is typed String, and
    // a[0][1] on a two-dimensional array resolves one level per access.
    this.componentType = arrayType.getComponentType();
  }
  
  
  
  public Class getResultType() { return componentType; }
  
  
  
  public Object evaluate(ExecutionContext context) throws FlexQueryException
  {
    Object array = arrayExpr.evaluate(context);
    // The index is converted with Number.intValue, so a Double index of 2.7 reads element 2.
    int index = ((Number)indexExpr.evaluate(context)).intValue();
    
    // A null array or an index outside 0..length-1 gives null instead of an exception; for a
    // length-3 array, indexes -1 and 3 both give null.
    return (array == null || index < 0 || index >= Array.getLength(array) ? 
               null : Array.get(array, index));
  }
  
}
