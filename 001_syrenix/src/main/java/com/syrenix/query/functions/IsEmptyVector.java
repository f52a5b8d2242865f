/*
 * Implements isEmpty for vectors, reporting whether the evaluated vector has no elements.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import java.util.Vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.BooleanExpression;

public final class IsEmptyVector extends BooleanExpression {

	public static void register (FlexQueryRunner runner) {
		runner.bind (new IsEmptyVector (), 
				"isEmpty", null, new Class [] {VECTOR_TYPE}, 
				new String [] {"v"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Vector source = (Vector) args [0].evaluate (compiler);

		// A null vector makes isEmpty throw NullPointerException. It is caught and rethrown as
		// SyreNixException instead of null being treated as empty.
		try {
			return source.isEmpty () ? Boolean.TRUE : Boolean.FALSE;
		}
		catch (NullPointerException npe) {
			throw new SyreNixException ("Null Vector object !");
		}
	}

}
