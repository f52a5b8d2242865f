/*
 * Constant expression node holding an Integer fixed at construction; evaluate returns it
 * regardless of the execution context, and isConstant reports true.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;

/**
 * Represents a constant integer expression.
 */
final class IntConstant extends IntExpression {

  IntConstant (Span r, Integer value) {
    super (r);
    this.value = value;
  }

  public boolean isConstant () {
    return true;
  }
  public Object evaluate (ExecutionContext context) {
    return value;
  }
  private Integer value;
}
