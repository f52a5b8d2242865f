/*
 * Wraps the arguments of a call into an ArgumentList that pairs each argument query with its
 * value. isApplicable answers true only when every argument query is applicable, and evaluate
 * evaluates each argument once, in order, against the same context.
 */
package com.syrenix.builtin.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentList;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;

/**
 * Returns a list of the arguments specified (FlexQuery objects)
 * together with their values.
 * <ul>
 *   <li>return (ArgumentList) argument list consisting of
 *                             the arguments specified</li>
 * </ul>
 */

public final class ArgumentListFunction extends ParamQuery
{
  public ArgumentListFunction()
  {
    super(ARGUMENT_LIST_CLASS);
  }

  public static void register(QueryFactory reg)
  {
    reg.define("ArgumentList",(ArgSpec[])null,6,
      (Class[])null,new ArgumentListFunction());
  }

  public FlexQuery[] getArguments() { return args; }

  @Override
  public boolean isApplicable(ExecutionContext ctx) throws FlexQueryException
  {
    // Scans from the last argument down and returns false at the first one that is not applicable.
    // With zero arguments the loop never runs, so the result is true.
    for (int i=argCount; --i>=0; ) {
      if (!args[i].isApplicable(ctx)) return false;
    }
    return true;
  }

  public Object evaluate(ExecutionContext ctx) throws SyreNixException
  {
    Object[] arrayValue=new Object[argCount];
    // The values are filled in argument order, so arrayValue[i] always belongs to args[i] in the
    // returned list.
    for (int i=0; i<argCount; i++)
      arrayValue[i]=args[i].evaluate(ctx);
    return new ArgumentList(args,arrayValue);
  }
}
