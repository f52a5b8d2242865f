package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;

import java.util.Enumeration;
import com.syrenix.api.flexquery.BooleanExpression;

/** <pre>
        hasMoreElements(e),
        hasNext(e)
    </pre>
 */

public final class HasMoreElementsFunction extends BooleanExpression {
  public HasMoreElementsFunction() {
  }

  /** Static method for registrating 'hasMoreElements' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerHasMoreElements(FlexQueryRunner qr) {
    // Both names map to the same instance and behave identically.
    qr.bindAll(new HasMoreElementsFunction(),
         new String[] { "hasMoreElements", "hasNext" }, null,
         new Class[] { TYPE_ENUMERATION}, new String[] { "e" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    Enumeration en = (Enumeration)arguments[0].evaluate(qc);
    // A null enumeration counts as empty. Only hasMoreElements is called, so no element is
    // consumed and the enumeration can still be iterated afterwards.
    boolean hasME = en != null && en.hasMoreElements();
    return hasME ? Boolean.TRUE : Boolean.FALSE;
  }
}
