package com.syrenix.compiler;

import com.syrenix.api.util.Span;

/**
 * Expression representing a 'string' value.
 */
abstract class StringExpression extends Expression
 {
  /**
   * Constructor.
   */
  StringExpression(Span location)
   {
    super(location);
   }

  /**
   * Returns data type.
   */
  public final Class getResultType()
   {
    // Final, so every string-valued node reports the same type whatever it evaluates.
    return STRING_TYPE;
   }

 }
