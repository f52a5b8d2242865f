/*
 * Implements parseBooleanQuery, which compiles a string expression at run time into a subquery
 * that must return a boolean. The subquery itself is returned as a boolean query value.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.parser.TypeNames;
import com.syrenix.api.flexquery.ExpressionNode;

public final class ParseBooleanQuery extends ExpressionNode {

	public ParseBooleanQuery() {
		super (BOOLEAN_QUERY_TYPE);
	}

	public static void register (FlexQueryRunner runner) {
		runner.bind (new ParseBooleanQuery (), "parseBooleanQuery", 
				null, new Class[] {STRING_TYPE}, new String[] {"expr"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		String expr = (String) args [0].evaluate (compiler);
		FlexQuery subQuery;

		try {
			// Resolution and the boolean return-type check share one try block. A parse error or a
			// wrong return type both surface as the same FlexQueryException object, relabelled as
			// an invalid subquery.
			subQuery = compiler.resolve (expr);
			TypeNames.checkReturnType (subQuery, BOOLEAN_TYPE);
		}
		catch (FlexQueryException qe) {
			qe.label = "Invalid subquery expression";
			throw qe;
		}

		// A null result from resolve is reported as an empty subquery expression.
		if (subQuery == null)
			throw new SyreNixException ("Empty subquery expression !");
		
		return subQuery;
	}
}
