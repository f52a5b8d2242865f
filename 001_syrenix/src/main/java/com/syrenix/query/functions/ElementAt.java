/*
 * Implements the elementAt function, returning the element of a vector at an integer index.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import java.util.Vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.ExpressionNode;

public final class ElementAt extends ExpressionNode {

	public static void register (FlexQueryRunner runner) {
		runner.bind (new ElementAt (), "elementAt", 
				null, new Class [] {VECTOR_TYPE, INT_TYPE}, 
				new String [] {"v", "index"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Vector source = (Vector) args[0].evaluate (compiler);
		Object element = null;

		// A null vector raises SyreNixException, and the index is evaluated only after this check.
		if (source != null) {
			int index = evaluateInt (compiler, 1);
			// An index outside 0..size-1 yields null instead of an exception. For example, index 3
			// on a three-element vector returns null, which looks the same as a stored null
			// element.
			if (index >= 0 && index < source.size ()) 
				element = source.get (index);
		}
		else throw new SyreNixException ("Null Vector object !");
		return element;
	}

}
