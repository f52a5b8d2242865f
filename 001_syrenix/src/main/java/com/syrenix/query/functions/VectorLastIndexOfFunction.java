/*
 * Finds the last position of a value in a Vector for lastIndexOf, searching backward from the end
 * or from a clamped fromIndex and returning -1 when the value is not found; a null Vector raises
 * SyreNixException.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;

import java.util.Vector;
import com.syrenix.api.flexquery.IntegerExpression;

/** <pre>
        lastIndexOf(v, obj),
        lastIndexOf(v, obj, fromIndex)
    </pre>
 */

public final class VectorLastIndexOfFunction extends IntegerExpression {
  static private final String functionName = "lastIndexOf";

  public VectorLastIndexOfFunction() {
  }

  /** Static method for registrating 'lastIndexOf' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerVectorLastIndexOf(FlexQueryRunner qr) {
    VectorLastIndexOfFunction me = new VectorLastIndexOfFunction();
    qr.bind(me, functionName, null,
         new Class[] { TYPE_VECTOR, TYPE_OBJECT },
         new String[] { "v", "obj" });
    qr.bind(me, functionName, null,
         new Class[] { TYPE_VECTOR, TYPE_OBJECT, TYPE_INTEGER },
         new String[] { "v", "obj", "fromIndex" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    int index = -1;
    Vector v = (Vector)arguments[0].evaluate(qc);
    if (v != null) {
      Object obj = arguments[1].evaluate(qc);
      if (argCount == 3) {
        int fromIndex = evaluateInt(qc, 2);
        // fromIndex is clamped into 0..size-1: a negative start still checks index 0, and a start
        // past the end begins at the last element. For an empty Vector the start becomes -1, which
        // Vector.lastIndexOf answers with -1 without throwing.
        if (fromIndex < 0)
          fromIndex = 0;
        if (fromIndex >= v.size())
          fromIndex = v.size() - 1;
        index = v.lastIndexOf(obj, fromIndex);
      }
      else
        index = v.lastIndexOf(obj);
    }
    else
      throw new SyreNixException("Null Vector object !");
    return new Integer(index);
  }
}
