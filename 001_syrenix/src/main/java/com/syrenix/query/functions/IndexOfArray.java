/*
 * Implements indexOf over object arrays. It scans forward from an optional start index and returns
 * the position of the first matching element, or -1. A null array gives null rather than -1.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.IntegerExpression;

public final class IndexOfArray extends IntegerExpression {

	private static final String functionName = "indexOf";

	public static void register (FlexQueryRunner runner) {
		IndexOfArray function = new IndexOfArray ();
		runner.bind (function, functionName, 
				null, new Class [] {OBJECT_ARRAY_TYPE, OBJECT_TYPE}, 
				new String [] {"a", "obj"});
		runner.bind (function, functionName, 
				null, new Class [] {OBJECT_ARRAY_TYPE, OBJECT_TYPE, INT_TYPE}, 
				new String [] {"a", "obj", "fromIndex"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Object[] a = (Object[]) args [0].evaluate (compiler);
		if (a == null) return null;

		int retIndex = -1;
		Object obj = args [1].evaluate (compiler);
		int index = 0;
		int len = a.length;
		// Only the three-argument binding reads fromIndex. A negative value is clamped to 0, and a
		// start at or past the length yields -1 because the loop never runs.
		int fromIndex = (argCount == 3) ? evaluateInt (compiler, 2) : 0;
		if (fromIndex < 0) fromIndex = 0;

		// A non-null target is matched with equals, and a null target matches the first null slot.
		// For example, {a, b, a} with obj a and fromIndex 1 returns 2.
		if (obj != null) {
			for (index = fromIndex; index < len; index++) {
				if (obj.equals (a [index])) {
					retIndex = index;
					break;
				}
			}
		}
		else {
			for (index = fromIndex; index < len; index++) {
				if (a [index] == null) {
					retIndex = index;
					break;
				}
			}
		}
		return new Integer (retIndex);
	}

}
