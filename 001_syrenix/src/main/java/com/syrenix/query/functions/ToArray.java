/*
 * Implements toArray, which converts any evaluated value to an object array through
 * TypeNames.toObjectArray. The constructor declares the node's result type as an object array.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.parser.TypeNames;
import com.syrenix.api.flexquery.ExpressionNode;

public final class ToArray extends ExpressionNode {

	public ToArray () {
		super (OBJECT_ARRAY_TYPE);
	}

	public static void register (FlexQueryRunner runner) {
		runner.bind (new ToArray (), 
				"toArray", null, new Class[] {OBJECT_TYPE}, 
				new String[] {"obj"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Object obj = args [0].evaluate (compiler);
		// The argument is passed on as evaluated, null included, so all conversion rules come from
		// TypeNames.toObjectArray.
		return TypeNames.toObjectArray (obj);
	}

}
