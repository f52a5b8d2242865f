package com.syrenix.api.flexquery;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.util.Span;

/**
 * This class provides a minimal implementation of the FlexQuery interface.
 */

public abstract class BaseQuery implements FlexQuery
{

  /** returns the source location of this query; null by default */

  public Span getInfo() { return null; }

  /**
   * Default type. BooleanQuery overrides it with a final BOOLEAN_TYPE.
   */
  public Class getValueType() { return QueryTypes.OBJECT_TYPE; }

  /** by default this method returns false */

  public boolean isNullable(ExecutionContext ctx) throws FlexQueryException { return false; }

  /**
   * By default this method doesn't perform any optimizations and
   * just returns itself.
   */

  public FlexQuery optimize(ExecutionContext ctx) throws FlexQueryException { return this; }

  /**
   * The only member a subclass must supply; the others have the defaults above.
   */
  public abstract Object evaluate(ExecutionContext ctx) throws SyreNixException;
}
