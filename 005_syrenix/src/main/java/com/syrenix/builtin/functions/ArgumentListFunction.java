package com.syrenix.builtin.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentList;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryParameter;

/**
 * Returns a list of the arguments specified (FlexQuery objects)
 * together with their values.
 * <ul>
 *   <li>return (ArgumentList) argument list consisting of
 *                             the arguments specified</li>
 * </ul>
 */

public final class ArgumentListFunction extends ArgumentQuery
{
  public ArgumentListFunction()
  {
    super(ARGUMENT_LIST_TYPE);
  }

  public static void register(FunctionRegistry reg)
  {
    reg.addFunction("ArgumentList",(QueryParameter[])null,6,
      (Class[])null,new ArgumentListFunction());
  }

  /**
   * This returns the internal argument array itself, not a copy.
   */
  public FlexQuery[] getArguments() { return arguments; }

  @Override
  public boolean isNullable(QueryContext ctx) throws FlexQueryException
  {
    // The list is nullable only when every argument is nullable. With no arguments it is nullable.
    for (int i=argCount; --i>=0; ) {
      if (!arguments[i].isNullable(ctx)) return false;
    }
    return true;
  }

  public Object evaluate(QueryContext ctx) throws SyreNixException
  {
    // Each argument is evaluated exactly once, in order. Values pair with the queries by index.
    Object[] arrayValue=new Object[argCount];
    for (int i=0; i<argCount; i++)
      arrayValue[i]=arguments[i].evaluate(ctx);
    return new ArgumentList(arguments,arrayValue);
  }
}
