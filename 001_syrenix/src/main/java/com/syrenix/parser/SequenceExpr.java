package com.syrenix.parser;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;

/**
 * Evaluates its children in order and yields the value of the last one; earlier children run only
 * for their effects.
 */
final class SequenceExpr extends Expression
{
  protected Expression[] children = new Expression[10];
  protected int          count    = 0;

  void append( Expression a_child )
  {
    // Grows by 10 slots when full, so the eleventh append turns capacity 10 into 20.
    if( count == children.length )
    {
      Expression[] tmp = new Expression[ count + 10 ];
      System.arraycopy( children, 0, tmp, 0, count );
      children = tmp;
    }

    children[count++] = a_child;
  }

  int size()
  { return count; }

  Expression first()
  {
    return count > 0 ? children[0] : null;
  }

  public Class getResultType()
  {
    // Type of the result of sequence is defined by type of the last element.
    return children[count - 1].getResultType();
  }

  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    // An empty sequence evaluates to null.
    Object resObj = null;
    for(int index = 0; index < count; index++ )
      resObj = children[index].evaluate( a_context );

    return resObj; // The result is a result of last element !
  }
}
