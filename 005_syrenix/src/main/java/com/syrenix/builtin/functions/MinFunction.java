package com.syrenix.builtin.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.builtin.BuiltinParams;

/**
 * Calculates the min of the two arguments specified.
 * <ul>
 *   <li>o1 - first argument</li>
 *   <li>o2 - second argument</li>
 *   <li>return (object) the first element if it is less than or equal to
 *                       the second element;
 *                       otherwise returns the second element</li>
 * </ul>
 */
public final class MinFunction extends ParamQuery
{
  public static void register(QueryFactory reg)
  {
    reg.defineDefault("min",new ArgSpec[] {
      BuiltinParams.o1,
      BuiltinParams.o2
    },null,new MinFunction());
  }

  public Object evaluate(ExecutionContext ctx) throws SyreNixException
  {
    Object val1=args[0].evaluate(ctx),
      val2=args[1].evaluate(ctx);
    return ArrayUtil.compare(val1,val2,false)<=0 ? val1:val2;
  }
}
