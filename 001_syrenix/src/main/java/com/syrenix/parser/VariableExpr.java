/*
 * Expression node that reads a variable from the evaluation context by its slot index. Its result
 * type is the declared type, or OBJECT_TYPE when the descriptor gives the plain object class.
 */
package com.syrenix.parser;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

final class VariableExpr extends Expression
{
  private Span varLocation;
  private String     varName;
  private int        varIndex;
  private Class      valueType;
  private boolean    nullForbidden;

  VariableExpr( ParseState a_state, VarDescriptor vdesc )
  {
    super( a_state.location );

    varLocation = a_state.location;

    varName  = vdesc.name;
    varIndex = vdesc.index;
    valueType = vdesc.type != ObjectClassHolder.objectClass
      ? vdesc.type : OBJECT_TYPE;
    // Only for types that TypeNames supports does evaluate replace a null with a default value;
    // for any other type this flag is true and null passes through.
    nullForbidden = !TypeNames.isSupportedType( valueType );
  }

  public Class getResultType()
  { return valueType; }

  // Evaluates a variable
  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    // The context passed in must be an EvalContext, or the cast fails.
    Object result = ((EvalContext) a_context).getVariableValue( varIndex );

    if( result == null && !nullForbidden )
    {
      // Create an default empty instance of the object.
      result = TypeNames.defaultValueFor( valueType );

      // A supported type with no default value turns a null into a FlexQueryException located at
      // the variable's source span.
      if( result == null )
        throw new FlexQueryException(
          StringUtils.format(
            "Null value of variable '%1%'.\nNull is not allowed for '%2%' type.",
            varName, TypeNames.typeLabel( valueType ) ), null,
          varLocation );
    }

    return result;
  }
}
