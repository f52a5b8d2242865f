package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.StringExpression;

/** <pre>
        dup(s, num)
    </pre>
 */

public final class DupFunction extends StringExpression {
  public DupFunction() {
  }

  /** Static method for registrating 'dup' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerDup(FlexQueryRunner qr) {
    qr.bind(new DupFunction(), "dup", null,
         new Class[] { TYPE_STRING, TYPE_INTEGER },
         new String[] { "s", "num" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    String s = evaluateString(qc, 0);
    int num = evaluateInt(qc, 1);
    // s is evaluated before num. How a null s or a zero or negative num is handled is decided by
    // StringUtils.repeat.
    String res = StringUtils.repeat(s, num);
    return res;
  }
}
