package com.syrenix.compiler;

import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.util.Node2;
import com.syrenix.api.util.Range;

/**
 * Represents an empty expression.
 */
final class EmptyExpression extends Expression {

  EmptyExpression (Range r) {
    super(r);
  }  

  EmptyExpression (Node2 from, Node2 to) {
    super (from, to);
  }  

  /**
   * An empty expression always evaluates to null, so it reports the null type and is constant.
   */
  public boolean isConstant () {
    return true;
  }

  public Class getResultType() {
    return NullType.type;
  }

  public Object evaluate (EvaluationContext context) {
    return null;
  }
}
