package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;

import java.util.Date;
import com.syrenix.api.flexquery.DateExpression;

/** <pre>
        time()
    </pre>
 */

public final class TimeFunction extends DateExpression {
  public TimeFunction() {
  }

  /** Static method for registrating 'time' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerTime(FlexQueryRunner qr) {
    qr.bind(new TimeFunction(), "time", null, null, null);
  }

  public Object evaluate(ExecutionContext qc) {
    // A new Date holding the current time is created on every evaluation.
    return new Date();
  }
}
