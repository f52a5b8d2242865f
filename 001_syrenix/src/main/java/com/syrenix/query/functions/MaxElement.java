/*
 * Implements maxElement with one instance bound twice, once for object arrays and once for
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
 * Largest element of an array or vector under ArrayUtil.compare.
 */
public final class MaxElement extends ExpressionNode {

	private static final String functionName = "maxElement";

	public static void register (FlexQueryRunner runner) {
		MaxElement function = new MaxElement ();
		runner.bind (function, 
				functionName, null, new Class [] {OBJECT_ARRAY_TYPE}, 
				new String [] {"a"});
		runner.bind (function, 
				functionName, null, new Class [] {VECTOR_TYPE}, 
				new String [] {"v"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Object source = args [0].evaluate (compiler);
		Object max = null;
		int index, len;
		Object curElem;

		if (source instanceof Object []) {
			Object[] a = (Object[]) source;
			len = a.length;
			// The scan runs backward and replaces the maximum only when it compares strictly less,
			// so among equal maxima the highest index wins. For example, in {2, 5, 5} the element
			// at index 2 is returned.
			for (index = len; --index >= 0;) {
				curElem = a [index];
				// Because max == null is tested first, a null element taken as the running maximum
				// is replaced by whichever element is scanned next.
				if (max == null || ArrayUtil.compare (max, curElem, false) < 0) max = curElem;
			}
		}
		else if (source instanceof Vector) {
			Vector v = (Vector) source;
			len = v.size ();
			for (index = len; --index >= 0;) {
				curElem = v.get (index);
				if (max == null || ArrayUtil.compare (max, curElem, false) < 0) max = curElem;
			}
		}
		return max;
	}

}
