/*
 * Implements indexOf over vectors. It delegates to Vector.indexOf with an optional start index and
 * returns the boxed position, or -1.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import java.util.Vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.IntegerExpression;

public final class IndexOfVector extends IntegerExpression {

	private static final String functionName = "indexOf";

	public static void register (FlexQueryRunner runner) {
		IndexOfVector function = new IndexOfVector ();
		runner.bind (function, functionName, null, 
				new Class [] {VECTOR_TYPE, OBJECT_TYPE}, 
				new String [] {"v", "obj"});
		runner.bind (function, functionName, null, 
				new Class [] {VECTOR_TYPE, OBJECT_TYPE, INT_TYPE}, 
				new String [] {"v", "obj", "fromIndex"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Vector source = (Vector) args [0].evaluate (compiler);
		int index = -1;
		// A null vector raises SyreNixException, unlike the array form in IndexOfArray, which
		// returns null.
		if (source != null) {
			Object obj = args [1].evaluate (compiler);
			if (argCount == 3) {
				int fromIndex = evaluateInt (compiler, 2);
				// A negative start is clamped to 0, and Vector.indexOf returns -1 for a start past
				// the end. For example, [x, y, x] searching x from 1 gives 2.
				if (fromIndex < 0) fromIndex = 0;
				index = source.indexOf (obj, fromIndex);
			}
			else index = source.indexOf (obj);
		}
		else throw new SyreNixException ("Null Vector object !");
		return new Integer (index);
	}
}
