package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.builtin.BuiltinParams;

import java.util.Enumeration;

/**
 * <p><b>iterate(enum, element_variable, step_query)</b></p>
 * <p>For each element in the given enumeration, evaluates <em>step_query</em>,
 * setting <em>element_variable</em> to the current element value.</p>
 * <p>The <em>step_query</em> may be empty, then it has no effect.</p>
 * <p>Returns integer count of elements processed.</p>
 */
public final class ForEachElement extends IntegerQuery {

	public static void register(QueryFactory reg)
	{
		reg.defineDefault("iterate", new ArgSpec[] { BuiltinParams.enumerationArg, BuiltinParams.stepVar, BuiltinParams.stepQuery }, null, new ForEachElement());
	}

	/**
	 * Consumes the whole enumeration and returns how many elements it yielded. Elements are
	 * counted even when stepQuery is null, so iterating 3 elements returns 3.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		Enumeration enm = (Enumeration) args[0].evaluate(ctx);
		FlexVar element = (FlexVar) args[1].evaluate(ctx);
		FlexQuery stepQuery = (FlexQuery) args[2].evaluate(ctx);
		
		int result = 0;
		while(enm.hasMoreElements()) {
			result++;
			Object obj = enm.nextElement();
			// The variable is set before stepQuery runs, so the step sees the current element.
			if(element != null)
				element.setValue(obj);
			if(stepQuery != null)
				ctx.evaluate(stepQuery);
		}

		return ArrayUtil.boxInt(result);
	}
}
