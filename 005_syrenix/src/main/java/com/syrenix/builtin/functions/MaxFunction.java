package com.syrenix.builtin.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.ui.ArrayUtil;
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

public final class MaxFunction extends ParamQuery
{
  public static void register(QueryFactory reg)
  {
    reg.defineDefault("max",new ArgSpec[] {
      BuiltinParams.o1,
      BuiltinParams.o2
    },null,new MaxFunction());
  }

  /**
   * Both arguments are always evaluated, o1 first.
   */
  public Object evaluate(ExecutionContext ctx) throws SyreNixException
  {
    Object val1=args[0].evaluate(ctx),
      val2=args[1].evaluate(ctx);
    // On a tie (compare returns 0), the first argument is returned.
    return ArrayUtil.compare(val1,val2,false)>=0 ? val1:val2;
  }
}
