/*
 * Escapes characters of a string for the flex function encodeXMLChars through
 * StringUtils.escapeMarkup, offering either all four choice flags or a one-argument form with
 * fixed defaults.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.StringExpression;

/** <pre>
        encodeXMLChars(s, markupChars, quoteChars, controlChars,
                       nonAsciiLetters),
        encodeXMLChars(s)
    </pre>
 */

public final class EncodeXmlCharsFunction extends StringExpression {
  static private final String functionName = "encodeXMLChars";

  public EncodeXmlCharsFunction() {
  }

  /** Static method for registrating 'encodeXMLChars' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerEncodeXmlChars(FlexQueryRunner qr) {
    EncodeXmlCharsFunction me = new EncodeXmlCharsFunction();
    qr.bind(me, functionName, null,
         new Class[] { TYPE_STRING, TYPE_BOOLEAN, TYPE_BOOLEAN, TYPE_BOOLEAN, TYPE_BOOLEAN },
         new String[] { "s", "markupChars", "quoteChars", "controlChars",
                        "nonAsciiLetters" });
    qr.bind(me, functionName, null,
         new Class[] { TYPE_STRING }, new String[] { "s" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    final String s = (String)arguments[0].evaluate(qc);
    // These are the defaults for encodeXMLChars(s): only markupChars is on, so it equals
    // encodeXMLChars(s, true, false, false, false).
    boolean markupChars = true;
    boolean quoteChars = false;
    boolean controlChars = false;
    boolean nonAsciiLetters = false;
    // The only bound counts are one and five, so more than one argument means all four flags at
    // indexes 1 to 4 are present, and they are evaluated in that order.
    if (argCount > 1) {
      markupChars = evaluateBoolean(qc, 1);
      quoteChars = evaluateBoolean(qc, 2);
      controlChars = evaluateBoolean(qc, 3);
      nonAsciiLetters = evaluateBoolean(qc, 4);
    }
    // Handling of a null string is left to escapeMarkup, since s is passed on without a check.
    return StringUtils.escapeMarkup(s, markupChars, quoteChars, controlChars,
                                    nonAsciiLetters);
  }
}
