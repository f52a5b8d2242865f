/*
 * Converts a value into an Enumeration for toEnum: an Enumeration is returned as it is; arrays,
 * Vectors, Iterators, Collections and Map values are wrapped; any other non-null value becomes a
 * one-element enumeration; null gives ArrayUtil.EMPTY_ENUMERATION. The Vector test comes before
 * the Collection test, so a Vector goes through Vector.elements rather than an iterator, and a Map
 * contributes only its values.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.util.ArgumentNormalizer;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.IteratorEnumeration;
import com.syrenix.ui.ObjectArrayEnumeration;
import com.syrenix.ui.SingleElementEnumeration;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

/** <pre>
        toEnum(obj)
    </pre>
 */

public final class ToEnumFunction extends ExpressionNode {
  public ToEnumFunction() {
    // Declare the result type of the function.
    super(TYPE_ENUMERATION);
  }

  /** Static method for registrating 'toEnum' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerToEnum(FlexQueryRunner qr) {
    qr.bind(new ToEnumFunction(), "toEnum", null,
         new Class[] { TYPE_OBJECT }, new String[] { "obj" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    Object arg = arguments[0].evaluate(qc);
    // The same Enumeration object is returned, so elements taken through the result are also
    // consumed from the argument.
    if (arg instanceof Enumeration)
      return (Enumeration)arg;
    else
    if (arg instanceof Object[]) {
      Object[] objs = (Object[])arg;
      // Arrays and single values go through ArgumentNormalizer before wrapping, matching how Enum
      // treats array arguments.
      ArgumentNormalizer.disposeObjects(objs);
      return new ObjectArrayEnumeration(objs);
    }
    else
    if (arg instanceof Vector)
      return ((Vector)arg).elements();
    else
    if (arg instanceof Iterator)
      return new IteratorEnumeration((Iterator)arg);
    else
    if (arg instanceof Collection)
      return new IteratorEnumeration(((Collection)arg).iterator());
    else
    if (arg instanceof Map)
      return new IteratorEnumeration(((Map)arg).values().iterator());
    else
    if (arg != null)
    {
      ArgumentNormalizer.disposeObject(arg);
      return new SingleElementEnumeration(arg);
    }
    else
      return ArrayUtil.EMPTY_ENUMERATION;
  }
}
