package com.syrenix.builtin.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryParameter;
import com.syrenix.app.ArrayConstants;
import com.syrenix.builtin.BuiltinParams;

/**
 * Calculates the max of the two arguments specified.
 * <ul>
 *   <li>o1 - first argument</li>
 *   <li>o2 - second argument</li>
 *   <li>return (object) the first argument if it is greater than or equal
 *                       the second argument; otherwise returns
 *                       the second argument</li>
 * </ul>
 */

public final class MaxFunction extends ArgumentQuery
{
  public static void register(FunctionRegistry reg)
  {
    reg.addFunction("max",new QueryParameter[] {
      BuiltinParams.o1,
      BuiltinParams.o2
    },null,new MaxFunction());
  }

  /**
   * Both arguments are always evaluated, o1 first.
   */
  public Object evaluate(QueryContext ctx) throws SyreNixException
  {
    Object val1=arguments[0].evaluate(ctx),
      val2=arguments[1].evaluate(ctx);
    // On a tie (compare returns 0), the first argument is returned.
    return ArrayConstants.compare(val1,val2,false)>=0 ? val1:val2;
  }
}
