package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;

import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

/** <pre>
        cloneVector(v)
    </pre>
 */

public final class CloneVectorFunction extends ExpressionNode {
  public CloneVectorFunction() {
    // Declare the result type of the function.
    super(TYPE_VECTOR);
  }

  /** Static method for registrating 'cloneVector' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerCloneVector(FlexQueryRunner qr) {
    qr.bind(new CloneVectorFunction(), "cloneVector", null,
         new Class[] { TYPE_VECTOR }, new String[] { "v" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    Vector v = (Vector)arguments[0].evaluate(qc);
    if (v != null)
      v = (Vector)v.clone();
    return v;
  }
}
