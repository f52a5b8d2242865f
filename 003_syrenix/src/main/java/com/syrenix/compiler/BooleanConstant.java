/*
 * Constant expression node holding a Boolean fixed at construction; evaluate returns it regardless
 * of the execution context, and isConstant reports true.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;

/**
 * Represents a constant boolean expression.
 */
final class BooleanConstant extends TypedExpression {

  BooleanConstant (Span r, Boolean value) {
    super (r);
    this.value = value;
  }

  public boolean isConstant () {
    return true;
  }

  public Object evaluate (ExecutionContext context) {
    return value;
  }

  private Boolean value;
}
