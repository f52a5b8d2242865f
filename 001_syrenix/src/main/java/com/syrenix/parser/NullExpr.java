/*
 * Expression node for a literal null: it applies in every context, reports Object as its static
 * result type and evaluates to null without reading the context.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;
import com.syrenix.api.util.Endpoint;

final class NullExpr extends Expression
{
  NullExpr( Span a_map )
  {
    super( a_map );
  }

  NullExpr( Endpoint a_location, Endpoint a_next )
  {
    super( a_location, a_next );
  }

  public boolean isApplicable(ExecutionContext context)
  { return true; }

  public Class getResultType()
  { return ObjectClassHolder.objectClass; }

  public Object evaluate( ExecutionContext a_context )
  {
    return null;
  }
}
