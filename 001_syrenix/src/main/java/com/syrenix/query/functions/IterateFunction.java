/*
 * Walks an array, Vector or Enumeration for iterate, storing each element into the step variable
 * and then running the step query, and returns how many elements were visited. A null variable or
 * null query is skipped. A step query that returns Boolean false stops the walk, and any other
 * result continues it. A sequence of any other type, null included, gives 0.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.FlexVar;

import java.util.Enumeration;
import java.util.Vector;
import com.syrenix.api.flexquery.IntegerExpression;

/** <pre>
        iterate(a, stepVar, stepQuery),
        iterate(v, stepVar, stepQuery),
        iterate(e, stepVar, stepQuery)
    </pre>
 */

public final class IterateFunction extends IntegerExpression {
  static private final String functionName = "iterate";

  public IterateFunction() {
  }

  /** Static method for registrating 'iterate' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerIterate(FlexQueryRunner qr) {
    IterateFunction me = new IterateFunction();
    qr.bind(me, functionName, null,
         new Class[] { TYPE_ARRAY, TYPE_FLEX_VAR, TYPE_FLEX_QUERY },
         new String[] { "a", "stepVar", "stepQuery" });
    qr.bind(me, functionName, null,
         new Class[] { TYPE_VECTOR, TYPE_FLEX_VAR, TYPE_FLEX_QUERY },
         new String[] { "v", "stepVar", "stepQuery" });
    qr.bind(me, functionName, null,
         new Class[] { TYPE_ENUMERATION, TYPE_FLEX_VAR, TYPE_FLEX_QUERY },
         new String[] { "e", "stepVar", "stepQuery" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    int cnt = 0;
    // All three arguments are evaluated once before the loop; the third yields the FlexQuery
    // object, which is then run once per element through qc.evaluateQuery.
    Object seq = arguments[0].evaluate(qc);
    FlexVar stepVar = (FlexVar)arguments[1].evaluate(qc);
    FlexQuery stepQuery = (FlexQuery)arguments[2].evaluate(qc);
    if (seq instanceof Object[]) {
      Object[] arr = (Object[])seq;
      for (int i = 0, e = arr.length; i < e; i++) {
        // The count is raised before the step query runs, so the stopping element is counted: for
        // [a, b, c] with false returned at b, the result is 2.
        ++cnt;
        if (stepVar != null)
          stepVar.setValue(arr[i]);
        if (stepQuery != null) {
          Object res = qc.evaluateQuery(stepQuery);
          if (res instanceof Boolean
              && !((Boolean)res).booleanValue())
            break;
        }
      }
    }
    else
    if (seq instanceof Vector) {
      Vector v = (Vector)seq;
      for (int i = 0, e = v.size(); i < e; i++) {
        ++cnt;
        if (stepVar != null)
          stepVar.setValue(v.get(i));
        if (stepQuery != null) {
          Object res = qc.evaluateQuery(stepQuery);
          if (res instanceof Boolean
              && !((Boolean)res).booleanValue())
            break;
        }
      }
    }
    else
    if (seq instanceof Enumeration) {
      Enumeration e = (Enumeration)seq;
      while (e.hasMoreElements())
      {
        ++cnt;
        // The element is taken before stepVar is checked, so the enumeration advances even when no
        // variable is given.
        Object res = e.nextElement();
        if (stepVar != null)
          stepVar.setValue(res);
        if (stepQuery != null) {
          res = qc.evaluateQuery(stepQuery);
          if (res instanceof Boolean
              && !((Boolean)res).booleanValue())
            break;
        }
      }
    }
    return new Integer(cnt);
  }
}
