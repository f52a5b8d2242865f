/*
 * Base class for expressions whose result type is always the boolean type code; subclasses cannot
 * override it.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.util.Span;

abstract class TypedExpression extends Expression
{
  TypedExpression() {}
  TypedExpression(Span range)  { super(range); }
  
  public final Class getResultType()  { return TypeCodes.BOOLEAN_TYPE; }
}
