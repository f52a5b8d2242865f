package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;

/**
 * String literal.
 */
final class StringConstant extends StringExpression
 {
  /**
   * Constructor.
   */
  StringConstant(Span location, String value)
   {
    super(location);
    this.value = value;
   }

  /**
   * Checks if it is a constant value.
   */
  public boolean isConstant()
   {
    // A constant node's value does not depend on the context.
    return true;
   }

  /**
   * Returns constant value.
   */
  public Object evaluate(ExecutionContext ctx)
   {
    // Ignores the context and returns the same string every time.
    return value;
   }

  /**
   * String value.
   */
  private String value;

 }
