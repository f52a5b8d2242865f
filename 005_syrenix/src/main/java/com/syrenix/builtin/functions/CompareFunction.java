package com.syrenix.builtin.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.builtin.BuiltinParams;

/**
 * Compares the two operands specified with respect to order and returns
 * an integer less than, equal to, or greater than zero as the first
 * operand is less than, equal to, or greater than the second operand.
 * <ul>
 *   <li>o1 - first argument</li>
 *   <li>o2 - second argument</li>
 *   <li>return (integer) the comparison result</li>
 * </ul>
 */

public final class CompareFunction extends IntegerQuery
{
  public static void register(QueryFactory reg)
  {
    reg.defineDefault("compare",new ArgSpec[] {
      BuiltinParams.o1,
      BuiltinParams.o2
    },null,new CompareFunction());
  }

  /**
   * Both operands are always evaluated, o1 first.
   */
  public Object evaluate(ExecutionContext ctx) throws SyreNixException
  {
    Object val1=args[0].evaluate(ctx),
      val2=args[1].evaluate(ctx);
    // The comparison result is returned as a boxed integer; only its sign is meaningful.
    return ArrayUtil.boxInt(ArrayUtil.compare(val1,val2,false));
  }
}
