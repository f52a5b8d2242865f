package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.util.Disposable;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <pre><code>Vector generateVector(Object[] array, FlexQuery subquery, int start, int stop);</code></pre>
 *
 * Evaluates the subquery for each element of the source (an array, a vector or an enumeration)
 * and returns the vector of the results. <i>start</i> is included and <i>stop</i> is excluded.
 * In the subquery, the local variable <i>_element</i> refers to the current element of the source
 *
 * @param array An array of objects
 * @param subquery A subquery or a subquery expression
 * @param start Start index (included)
 * @param stop Stop index (excluded)
*/
public final class GenerateVector extends ParamQuery {

	public GenerateVector() { super(VECTOR_CLASS); }

    public static void registerGenerateVector(QueryFactory queryFactory) {
		// All three source kinds share one parameter name. Only arrays and vectors have rows with
		// index arguments, so an enumeration is always walked to its end.
		ArgSpec arraySpec = new ArgSpec("source", OBJECT_ARRAY_CLASS);
		ArgSpec vectorSpec = new ArgSpec("source", VECTOR_CLASS);
		ArgSpec enumSpec = new ArgSpec("source", ENUMERATION_CLASS);
		ArgSpec subquerySpec = new ArgSpec("subquery", FLEX_QUERY_CLASS);
		ArgSpec subqueryStringSpec = new ArgSpec("subqueryExpr", STRING_CLASS);
        queryFactory.defineRowsWith("generateVector", new ArgSpec[][] {
			{ arraySpec, subquerySpec },
			{ arraySpec, subqueryStringSpec },
			{ arraySpec, subquerySpec, FunctionArgs.PARAM_FROM_INDEX },
			{ arraySpec, subqueryStringSpec, FunctionArgs.PARAM_FROM_INDEX },
			{ arraySpec, subquerySpec, FunctionArgs.PARAM_FROM_INDEX, FunctionArgs.PARAM_TO_INDEX },
			{ arraySpec, subqueryStringSpec, FunctionArgs.PARAM_FROM_INDEX, FunctionArgs.PARAM_TO_INDEX },
			{ vectorSpec, subquerySpec },
			{ vectorSpec, subqueryStringSpec },
			{ vectorSpec, subquerySpec, FunctionArgs.PARAM_FROM_INDEX },
			{ vectorSpec, subqueryStringSpec, FunctionArgs.PARAM_FROM_INDEX },
			{ vectorSpec, subquerySpec, FunctionArgs.PARAM_FROM_INDEX, FunctionArgs.PARAM_TO_INDEX },
			{ vectorSpec, subqueryStringSpec, FunctionArgs.PARAM_FROM_INDEX, FunctionArgs.PARAM_TO_INDEX },
			{ enumSpec, subquerySpec },
			{ enumSpec, subqueryStringSpec }},
         	new int[] { 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3 }, null, new GenerateVector());
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		Object source = args[0].evaluate(context);
		// The subquery is either a FlexQuery object or an expression to parse
		Object subqueryArg = args[1].evaluate(context);
		FlexQuery query;
		// A null argument is not a FlexQuery, so it takes the expression path.
		if (subqueryArg instanceof FlexQuery) {
			query = (FlexQuery) subqueryArg;
		}
		else {
			// String subquery
			String expr = (String) subqueryArg;
			try {
				query = context.resolve(expr);
			} catch (FlexQueryException e) {
				// Unlike ExecSubquery, the parse error is wrapped in a new SyreNixException
				// carrying the expression and the original message, so the FlexQueryException type
				// does not propagate.
				String msg = StringUtils.format("Invalid subquery expression", expr, e.getMessage());
				throw new SyreNixException(msg);
			}
			// An expression that resolves to no query is an error, as in execSubquery.
			if (query == null) throw new SyreNixException("Empty subquery expression !");
		}
		Vector v = new Vector();
		// The subquery is resolved before the source is checked, so a bad expression fails even
		// for a null source. A null source, or one of any other type, yields an empty vector.
		if (source != null) {
			// One variable is reused and overwritten for every element.
			FlexVar _elt = context.getVar("_element", 0);
			if (source instanceof Object[]) {
				Object[] array = (Object[]) source;
				// A negative start is raised to 0 and stop is capped at the length. For example,
				// length 4, start 1, stop 10 evaluates elements 1 to 3. start >= stop gives an
				// empty result.
				int start = (argCount > 2) ? Math.max(evalIntArg(context, 2), 0) : 0;
				int stop = (argCount > 3) ? Math.min(evalIntArg(context, 3), array.length)
						: array.length;
				for (int ix = start; ix < stop; ix++) {
					_elt.setValue(array[ix]);
					Object val = context.evaluateQuery(query);
					// Each result is passed to Disposable.dispose before being stored.
					Disposable.dispose(val);
					v.add(val);
				}
			}
			else if (source instanceof Vector) {
				Vector vector = (Vector) source;
				int start = (argCount > 2) ? Math.max(evalIntArg(context, 2), 0) : 0;
				// The same bounds rule applies here, with stop capped at vector.size().
				int stop = (argCount > 3) ? Math.min(evalIntArg(context, 3), vector.size())
						: vector.size();
				for (int ix = start; ix < stop; ix++) {
					_elt.setValue(vector.get(ix));
					Object val = context.evaluateQuery(query);
					Disposable.dispose(val);
					v.add(val);
				}
			}
			else if (source instanceof Enumeration) {
				Enumeration en = (Enumeration) source;
				// The enumeration is consumed by this loop and cannot be walked again afterwards.
				while (en.hasMoreElements()) {
					_elt.setValue(en.nextElement());
					Object val = context.evaluateQuery(query);
					Disposable.dispose(val);
					v.add(val);
				}
			}
		}
		return v;
	}
}
