package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ConstantQuery;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ExpressionNode;

/** <pre>
        Array(arg0, arg1, ...)
    </pre>
 */

public final class ArrayQuery extends ExpressionNode {
  public ArrayQuery() {
    // Declare the result type of the function.
    super(TYPE_ARRAY);
  }

  /** Static method for registrating 'Array' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerArray(FlexQueryRunner qr) {
    qr.bind(new ArrayQuery(), "Array", null,
         new Class[] { null }, null);
  }

  /**
   * When every argument is constant, the array is built once here and replaced by a ConstantQuery.
   * Otherwise this query is kept and builds a new array on each evaluate.
   */
  public FlexQuery bind(ExecutionContext qc) throws FlexQueryException
  {
    // Try to calculate all arguments first.
    // Only calculated ones might be passed to ConstantQuery object.
    for (int i = argCount; --i >= 0;) {
      // If any of the arguments could not be pre-calculated
      // then this function could not be pre-calculated
      // as a whole.
      if (!arguments[i].isApplicable(qc))
        return this;
    }

    // Calculate arguments and fill array.
    Object[] arr = new Object[argCount];
    for (int i = 0; i < argCount; ++i) {
      FlexQuery q = arguments[i];
      try {
        arr[i] = q.evaluate(qc);
      }
      catch (SyreNixException e) {
        // The error is rethrown with the location of the failing argument, not of the whole Array
        // call.
        throw new FlexQueryException(e, q.getDescriptor());
      }
    }

    // Return constant array object as pre-calculated
    // representation of this flex query.
    return new ConstantQuery(arr);
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    return evaluateAll(qc);
  }
}
