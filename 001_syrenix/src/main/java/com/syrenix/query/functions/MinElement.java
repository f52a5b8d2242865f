/*
 * Implements minElement with one instance bound twice, once for object arrays and once for
 * vectors. Both paths scan from the last element to the first and keep the running best. Any other
 * input, including null or an empty container, yields null.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import java.util.Vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Smallest element of an array or vector under ArrayUtil.compare.
 */
public final class MinElement extends ExpressionNode {

	private static final String functionName = "minElement";

	public static void register (FlexQueryRunner runner) {
		MinElement function = new MinElement ();
		runner.bind (function, 
				functionName, null, new Class [] {OBJECT_ARRAY_TYPE}, 
				new String [] {"a"});
		runner.bind (function, 
				functionName, null, new Class [] {VECTOR_TYPE}, 
				new String [] {"v"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Object source = args [0].evaluate (compiler);
		Object min = null;
		int index, len;
		Object curElem;

		if (source instanceof Object []) {
			Object[] a = (Object[]) source;
			len = a.length;
			// The scan runs backward and replaces the minimum only when it compares strictly
			// greater, so among equal minima the highest index wins. For example, in {5, 2, 2} the
			// element at index 2 is returned.
			for (index = len; --index >= 0;) {
				curElem = a [index];
				// Because min == null is tested first, a null element taken as the running minimum
				// is replaced by whichever element is scanned next.
				if (min == null || ArrayUtil.compare (min, curElem, false) > 0) min = curElem;
			}
		}
		else if (source instanceof Vector) {
			Vector v = (Vector) source;
			len = v.size ();
			for (index = len; --index >= 0;) {
				curElem = v.get (index);
				if (min == null || ArrayUtil.compare (min, curElem, false) > 0) min = curElem;
			}
		}
		return min;
	}

}
