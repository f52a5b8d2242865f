/*
 * Expression node with no content: its result type is NullType.type, it counts as constant, and
 * evaluation always yields null.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Endpoint;
import com.syrenix.api.util.Span;

/**
 * Represents an empty expression.
 */
final class EmptyExpression extends Expression {

  EmptyExpression (Span r) {
    super(r);
  }  

  EmptyExpression (Endpoint from, Endpoint to) {
    super (from, to);
  }  

  public boolean isConstant () {
    return true;
  }

  public Class getResultType() {
    return NullType.type;
  }

  public Object evaluate (ExecutionContext context) {
    return null;
  }
}
