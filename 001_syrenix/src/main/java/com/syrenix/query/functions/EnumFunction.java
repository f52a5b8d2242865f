package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.util.ArgumentNormalizer;
import com.syrenix.ui.CompositeEnumeration;
import com.syrenix.ui.ObjectArrayEnumeration;
import com.syrenix.api.flexquery.ExpressionNode;

/** <pre>
        Enum(e1, ...)
    </pre>
 */

public final class EnumFunction extends ExpressionNode {
  public EnumFunction() {
    // Declare the result type of the function.
    super(TYPE_ENUMERATION);
  }

  /** Static method for registrating 'Enum' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerEnum(FlexQueryRunner qr) {
    qr.bind(new EnumFunction(), "Enum", null, new Class[] { null },
         null);
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    Object[] args = evaluateAll(qc);
    int enumCount = args.length;
    // enumCount ends as the number of arguments that are not ArgumentNormalizer. Normalizers are
    // marked non-standalone, and arrays are prepared.
    for (int i = enumCount; --i >= 0;) {
      Object arg = args[i];
      if (arg instanceof ArgumentNormalizer)
      {
        ((ArgumentNormalizer)arg).dispose(false);
        --enumCount;
      }
      else
      if (arg instanceof Object[])
        ArgumentNormalizer.disposeObjects((Object[])arg);
    }
    Object res;
    // When every argument is an ArgumentNormalizer, or there are none, the arguments themselves
    // are enumerated. Example: three arguments with two normalizers leave enumCount 1, which gives
    // a CompositeEnumeration.
    if (enumCount == 0)
      res = new ObjectArrayEnumeration(args);
    else
      res = new CompositeEnumeration(args);
    return res;
  }
}
