/*
 * Query function nextElement, also bound as next, advances an Enumeration by one step and returns
 * that element.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;

import java.util.Enumeration;
import com.syrenix.api.flexquery.ExpressionNode;

public final class NextElementFunction extends ExpressionNode
{
  public final static void register( FlexQueryRunner a_target )
  {
    a_target.bindAll( new NextElementFunction(), new String[] { "nextElement", "next" }, null, 
      new Class[] { ENUMERATION_TYPE }, new String[] { "e" } );
  }

  public Object evaluate( ExecutionContext a_context ) throws SyreNixException
  {
    Enumeration en = (Enumeration) args[0].evaluate( a_context );
    // Each call consumes an element from the shared Enumeration; null comes back both when it is
    // exhausted and when it is null.
    if( en != null && en.hasMoreElements() )
      return en.nextElement();
    return null;
  }
}
