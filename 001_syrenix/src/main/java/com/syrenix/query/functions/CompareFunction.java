package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.IntegerExpression;

/** <pre>
        compare(o1, o2)
    </pre>
 */

public final class CompareFunction extends IntegerExpression {
  public CompareFunction() {
  }

  /** Static method for registrating 'compare' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerCompare(FlexQueryRunner qr) {
    qr.bind(new CompareFunction(), "compare", null,
         new Class[] { TYPE_OBJECT, TYPE_OBJECT }, new String[] { "o1", "o2" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    Object a1 = arguments[0].evaluate(qc);
    Object a2 = arguments[1].evaluate(qc);
    // Both operands are always evaluated, o1 first, before comparing. Null operands and the
    // ordering rules are left to ArrayUtil.compare.
    int result = ArrayUtil.compare(a1, a2, false);
    return new Integer(result);
  }
}
