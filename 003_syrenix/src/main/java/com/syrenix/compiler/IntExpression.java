package com.syrenix.compiler;

import com.syrenix.api.util.Span;

/**
 * Expression representing an 'int' value.
 */
abstract class IntExpression extends Expression
 {
  /**
   * Constructor.
   */
  IntExpression(Span location)
   {
    super(location);
   }

  /**
   * Returns data type.
   */
  public final Class getResultType()
   {
    // Final, so every int-valued node reports the same type whatever it evaluates.
    return INTEGER_TYPE;
   }

 }
