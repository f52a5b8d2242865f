package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;

/**
 * Appendable expression, composed of a sequence of child expressions.
 */
final class ExpressionBuilder extends Expression
 {
  /**
   * Constructor.
   */
  ExpressionBuilder()
   {
    return;
   }

  /**
   * Adds another node.
   */
  void add(Expression exp)
   {
    // Grows by 10 slots each time the array is full.
    if(childCount == children.length)
     {
      Expression[] copy = new Expression[childCount + 10];
      System.arraycopy(children, 0, copy, 0, childCount);
      children = copy;
     }

    children[childCount++] = exp;
   }

  /**
   * Returns nodes count.
   */
  int size()
   {
    return childCount;
   }

  /**
   * Returns first expression.
   */
  Expression first()
   {
    return childCount > 0 ? children[0] : null;
   }

  /**
   * Returns type of last expression.
   */
  public Class getResultType()
   {
    // Requires at least one child.
    return children[childCount - 1].getResultType();
   }

  /**
   * Evaluates all in order and returns the last expression value.
   */
  public Object evaluate(ExecutionContext ctx) throws FlexQueryException
   {
    Object result = null;

    // Every child runs for its effects, but only the last value is kept. With no children the
    // result is null.
    for(int i = 0; i < childCount; ++i)
     result = children[i].evaluate(ctx);

    return result;
   }

  //************************************************************************
  // Internal data.
  //************************************************************************

  /**
   * Children expressions.
   */
  protected Expression[] children = new Expression[10];

  /**
   * Size of used part of 'children'.
   */
  protected int childCount = 0;

 }
