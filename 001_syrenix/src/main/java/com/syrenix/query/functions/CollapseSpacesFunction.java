/*
 * Turns the flex function collapseSpaces into a call to StringUtils.reflowParagraphs on its string
 * argument, with registration adding a one-argument form and a three-argument form that carries
 * two trim flags.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.StringExpression;

/** <pre>
        collapseSpaces(s),
        collapseSpaces(s, trimLeft, trimRight)
    </pre>
 */

public final class CollapseSpacesFunction extends StringExpression {
  static private final String functionName = "collapseSpaces";

  public CollapseSpacesFunction() {
  }

  /** Static method for registrating 'collapseSpaces' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerCollapseSpaces(FlexQueryRunner qr) {
    CollapseSpacesFunction me = new CollapseSpacesFunction();
    qr.bind(me, functionName, null,
         new Class[] { TYPE_STRING }, new String[] { "s" });
    qr.bind(me, functionName, null,
         new Class[] { TYPE_STRING, TYPE_BOOLEAN, TYPE_BOOLEAN },
         new String[] { "s", "trimLeft", "trimRight" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    final String s = (String)arguments[0].evaluate(qc);
    // Both branches end in reflowParagraphs, and the one-argument form passes true for both flags,
    // so collapseSpaces(s) gives the same result as collapseSpaces(s, true, true).
    String collapsed;
    // Only the one- and three-argument forms are bound, so any count above one means both flags
    // exist at indexes 1 and 2.
    if (argCount > 1) {
      final boolean trimLeft = evaluateBoolean(qc, 1);
      final boolean trimRight = evaluateBoolean(qc, 2);
      collapsed = StringUtils.reflowParagraphs(s, trimLeft, trimRight);
    }
    else
      collapsed = StringUtils.reflowParagraphs(s, true, true);
    return collapsed;
  }
}
