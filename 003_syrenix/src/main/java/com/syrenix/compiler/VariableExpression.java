/*
 * Reads a query variable from its slot at evaluation time. The static type comes from the
 * VariableSlot, with the null type widened to OBJECT_TYPE. A null value of a simple type is
 * replaced by that type's default value.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

final class VariableExpression extends Expression
{
  private Span varLocation;    //* location kept for the error on a NULL value
  private String name;        //* just kept for error messages
  private int index;          //* variable slot
  private Class type;         //* `absolute' concrete value class 
  private boolean nullAllowed;  
  




  VariableExpression(ParseContext context, VariableSlot variable)
  {
    super(context.location);
    varLocation = context.location;
    name = variable.name;
    index = variable.index;
    
    type = (variable.type != NullType.TYPE ? variable.type : TypeCodes.OBJECT_TYPE);
    // Null values pass through unchanged only for types that are not simple; simple types must
    // produce a value.
    nullAllowed = !TypeUtils.isSimpleType(type); 
  }
  
  
  
  
  public Class getResultType()
  {
    return type;
  }
  
  
  
  
  public Object evaluate(ExecutionContext context)
  throws FlexQueryException
  {
    // The execution context must be a QueryEvaluator, since slot values are read through that
    // class.
    Object value = ((QueryEvaluator)context).getVariableValue(index);
    if (value == null && !nullAllowed)
    {
      // The default comes from the same simple-type table used for nullAllowed, so a null Integer
      // slot reads as that table's zero value and a null Boolean slot reads as false.
      value = TypeUtils.getDefaultValue(type);
      if (value == null)
      {
        String msg = StringUtils.format("Null value of variable '%1%'.\nNull is not allowed " + 
                               "for '%2%' type.", 
                                 name, TypeUtils.getTypeName(type));
        
        throw new FlexQueryException(msg, null, varLocation);
      }
    }
    
    return value;
  }
  
}
