/*
 * Trims whitespace for trim, either at both ends or at the ends chosen by two boolean flags.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.StringExpression;

/** <pre>
        trim(s),
        trim(s, left, right)
    </pre>
 */

public final class TrimFunction extends StringExpression {
  static private final String functionName = "trim";

  public TrimFunction() {
  }

  /** Static method for registrating 'trim' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerTrim(FlexQueryRunner qr) {
    TrimFunction me = new TrimFunction();
    qr.bind(me, functionName, null,
         new Class[] { TYPE_STRING }, new String[] { "s" });
    qr.bind(me, functionName, null,
         new Class[] { TYPE_STRING, TYPE_BOOLEAN, TYPE_BOOLEAN },
         new String[] { "s", "left", "right" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    final String s = (String)arguments[0].evaluate(qc);
    String trimmed;
    // Only counts one and three are bound, so any count other than one reaches the else branch
    // with both flags present.
    if (argCount == 1)
      trimmed = s.trim();
    else {
      final boolean left = evaluateBoolean(qc, 1);
      final boolean right = evaluateBoolean(qc, 2);
      // The flags map as follows: true, true to String.trim; true, false to
      // StringUtils.trimLeading; false, true to StringUtils.trimTrailing; false, false returns s
      // unchanged. So trim(s) equals trim(s, true, true).
      if (left) {
        if (right)
          trimmed = s.trim();
        else
          trimmed = StringUtils.trimLeading(s);
      }
      else
      if (right)
        trimmed = StringUtils.trimTrailing(s);
      else
        trimmed = s;
    }
    return trimmed;
  }
}
