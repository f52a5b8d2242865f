package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.IntegerExpression;

/** <pre>
        lastIndexOf(a, obj),
        lastIndexOf(a, obj, fromIndex)
    </pre>
 */

public final class ArrayLastIndexOfFunction extends IntegerExpression {
  static private final String functionName = "lastIndexOf";

  public ArrayLastIndexOfFunction() {
  }

  /** Static method for registrating 'lastIndexOf' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerArrayLastIndexOf(FlexQueryRunner qr) {
    ArrayLastIndexOfFunction me = new ArrayLastIndexOfFunction();
    qr.bind(me, functionName, null,
         new Class[] { TYPE_ARRAY, TYPE_OBJECT },
         new String[] { "a", "obj" });
    qr.bind(me, functionName, null,
         new Class[] { TYPE_ARRAY, TYPE_OBJECT, TYPE_INTEGER },
         new String[] { "a", "obj", "fromIndex" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    int index = -1;
    Object[] a = (Object[])arguments[0].evaluate(qc);
    // A null array yields null, not -1.
    if (a == null)
    {
      // Return null object.
      return null;
    }
    Object obj = arguments[1].evaluate(qc);
    int last_I;
    if (argCount == 3) {
      last_I = evaluateInt(qc, 2);
      // A fromIndex past the end starts the search at the last element. A negative one skips the
      // search and gives -1. Example: for length 4, fromIndex 10 starts at index 3.
      if (last_I >= a.length)
        last_I = a.length - 1;
    }
    else
      last_I = a.length - 1;
    // Searching must begin from end
    // because of possible <fromIndex>.
    if (obj != null) {
      for (int i = last_I; i >= 0; --i)
      {
        // equals is called on obj, not on the element. A null obj matches only null elements.
        if (obj.equals(a[i])) {
          index = i;
          break;
        }
      }
    }
    else {
      for (int i = last_I; i >= 0; --i)
      {
        if (null == a[i]) {
          index = i;
          break;
        }
      }
    }
    return new Integer(index);
  }
}
