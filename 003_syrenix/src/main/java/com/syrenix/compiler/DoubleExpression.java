package com.syrenix.compiler;

import com.syrenix.api.util.Span;

/**
 * Expression representing a 'double' value.
 */
abstract class DoubleExpression extends Expression
 {
  /**
   * Constructor.
   */
  DoubleExpression(Span location)
   {
    super(location);
   }

  /**
   * Returns data type.
   */
  public final Class getResultType()
   {
    // Final, so every double-valued node reports the same type whatever it evaluates.
    return NUMBER_TYPE;
   }

 }
