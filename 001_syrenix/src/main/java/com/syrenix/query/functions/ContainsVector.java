/*
 * Implements the contains function for vectors: it evaluates a vector and an element and reports
 * whether the element occurs in the vector, raising an error when the vector is null.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import java.util.Vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.BooleanExpression;

public final class ContainsVector extends BooleanExpression {

	private static final String functionName = "contains";

	public static void register (FlexQueryRunner runner) {
		runner.bind (new ContainsVector (), functionName, 
				null, new Class [] {VECTOR_TYPE, OBJECT_TYPE}, 
				new String [] {"v", "elem"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Vector source = (Vector) args [0].evaluate (compiler);
		boolean found = false;

		if (source != null) {
			// The element argument is evaluated only after the vector is known to be non-null.
			Object elem = args [1].evaluate (compiler);
			// Vector.indexOf matches by equals, or matches a null slot for a null element, so
			// contains(v, null) is true when v holds a null.
			found = (source.indexOf (elem) >= 0);
		}
		else throw new SyreNixException ("Null Vector object !");
		return (found) ? Boolean.TRUE : Boolean.FALSE;
	}

}
