package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

/** <pre>
        reverseVector(v)
    </pre>
 */

public final class ReverseVectorFunction extends ExpressionNode {
  public ReverseVectorFunction() {
    // Declare the result type of the function.
    super(TYPE_VECTOR);
  }

  /** Static method for registrating 'reverseVector' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerReverseVector(FlexQueryRunner qr) {
    qr.bind(new ReverseVectorFunction(), "reverseVector", null,
         new Class[] { TYPE_VECTOR }, new String[] { "v" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    Vector v = (Vector)arguments[0].evaluate(qc);
    // A null vector yields null.
    if (v != null)
      ArrayUtil.reverse(v);
    // Returns the very Vector object passed in, after ArrayUtil.reverse has been applied to
    // it.
    return v;
  }
}
