/*
 * Implements the echo function, which prints its one argument to standard output and returns it
 * unchanged, so it can wrap any subexpression for tracing.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ExpressionNode;

public final class Echo extends ExpressionNode {

	public static void register (FlexQueryRunner runner) {
		runner.bind (new Echo(), "echo", 
				null, new Class[] {OBJECT_TYPE}, 
				new String[] {"o"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Object o = args [0].evaluate (compiler);

		// Object arrays are printed element by element, because an array's own toString shows only
		// its type and hash. For example, {1, null, "a"} prints as [1, null, a].
		if (o instanceof Object []) {
			StringBuffer sb = new StringBuffer ();
			sb.append ('[');
			int index;
			Object obj;
			Object[] a = (Object[]) o;
			for (index = 0; index < a.length; index++) {
				if (index > 0) sb.append (',').append (' ');
				obj = a [index];
				sb.append (obj != null ? obj.toString () : "null");
			}
			sb.append (']');
			System.out.println (sb.toString ());
		}
		else 
			System.out.println (o != null ? o.toString () : "null");
		// The original value is returned, not the printed text.
		return o;
	}

}
