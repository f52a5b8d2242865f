package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.app.ArrayConstants;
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

	public static void register(QueryRegistry reg)
	{
		reg.define("iterate", new ArgumentSpec[] { BuiltinParams.e, BuiltinParams.stepVar, BuiltinParams.stepQuery }, null, new ForEachElement());
	}

	/**
	 * Consumes the whole enumeration and returns how many elements it yielded. Elements are
	 * counted even when stepQ is null, so iterating 3 elements returns 3.
	 */
	public Object evaluate(QueryContext ctx) throws SyreNixException
	{
		Enumeration enm = (Enumeration) arguments[0].evaluate(ctx);
		FlexVar element = (FlexVar) arguments[1].evaluate(ctx);
		FlexQuery stepQ = (FlexQuery) arguments[2].evaluate(ctx);
		
		int result = 0;
		while(enm.hasMoreElements()) {
			result++;
			Object obj = enm.nextElement();
			// The variable is set before stepQ runs, so the step sees the current element.
			if(element != null)
				element.setValue(obj);
			if(stepQ != null)
				ctx.evaluate(stepQ);
		}

		return ArrayConstants.toInteger(result);
	}
}
