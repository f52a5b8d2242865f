package com.syrenix.builtin.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryParameter;
import com.syrenix.app.ArrayConstants;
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
public final class MinFunction extends ArgumentQuery
{
  public static void register(FunctionRegistry reg)
  {
    reg.addFunction("min",new QueryParameter[] {
      BuiltinParams.o1,
      BuiltinParams.o2
    },null,new MinFunction());
  }

  public Object evaluate(QueryContext ctx) throws SyreNixException
  {
    Object val1=arguments[0].evaluate(ctx),
      val2=arguments[1].evaluate(ctx);
    return ArrayConstants.compare(val1,val2,false)<=0 ? val1:val2;
  }
}
