package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;

import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

/** <pre>
        subVector(v, fromIndex)
        subVector(v, fromIndex, toIndex)
    </pre>
 */

public final class SubVectorFunction extends ExpressionNode {
  static private final String functionName = "subVector";

  public SubVectorFunction() {
    // Declare the result type of the function.
    super(TYPE_VECTOR);
  }

  /** Static method for registrating 'subVector' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerSubVector(FlexQueryRunner qr) {
    SubVectorFunction me = new SubVectorFunction();
    qr.bind(me, functionName, null,
         new Class[] { TYPE_VECTOR, TYPE_INTEGER },
         new String[] { "v", "fromIndex" });
    qr.bind(me, functionName, null,
         new Class[] { TYPE_VECTOR, TYPE_INTEGER, TYPE_INTEGER },
         new String[] { "v", "fromIndex", "toIndex" });
  }

  /**
   * A null vector yields null. Otherwise the result is always a new Vector that holds the same
   * element references.
   */
  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    Vector v = (Vector)arguments[0].evaluate(qc);
    if (v == null)
    {
      // Return null object.
      return null;
    }

    int length = v.size();
    Vector result = new Vector();

    int beg_I = evaluateInt(qc, 1);
    // Example: for size 5, subVector(v, -2, 3) gives elements 0 to 2. A fromIndex at or past the
    // end, or a toIndex at or below fromIndex, gives an empty vector.
    if (beg_I >= length)
    {
      // Return empty vector.
      return result;
    }

    if (beg_I < 0)
      beg_I = 0;

    int end_I = (argCount == 3 ? evaluateInt(qc, 2) : length);
    if (end_I > length)
      end_I = length;

    for (int i = beg_I; i < end_I; ++i)
      result.add(v.get(i));

    // Return the sub vector.
    return result;
  }
}
