package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;

/**
 * [Enum enum, FlexVar var, actionQuery]
 * This function applies the following algorithm:
 * while enum has an element
 *  ---value of the next element is assigned to var.
 *  ---if actionQuery is specified, it is evaluated.
 * end while
 * Returns the number of elements processed.
 * */
public final class EnumIterate extends IntegerQuery {
	public static void registerIterate(final QueryFactory qf) {
		qf.defineDefault ("iterate", new ArgSpec [] {
		    FunctionArgs.PARAM_E,
		    FunctionArgs.PARAM_STEP_VAR,
		    FunctionArgs.PARAM_STEP_QUERY		
		}, null, new EnumIterate());
	}
	  
	/**
	 * Consumes e completely, so the Enumeration has no more elements afterwards.
	 */
	public final Object evaluate (final ExecutionContext context) throws SyreNixException {
	    final Enumeration e = (Enumeration) args[0].evaluate(context);
		final FlexVar var = (FlexVar) args[1].evaluate(context);
		final FlexQuery actionQuery = (FlexQuery) args[2].evaluate(context);
	    int count = 0;
		    	
        while (e.hasMoreElements()) {
        	// Every element is counted even when var and actionQuery are both null; the call then
        	// only counts.
        	count++;
            final Object value = e.nextElement();
        	// var keeps the last element after the loop ends.
        	if (var != null) {
            	var.setValue(value);	            
        	}
            if (actionQuery != null) {
            	// The result of actionQuery is discarded; only its side effects matter.
            	context.evaluateQuery(actionQuery);
	        }
        }
        return ArrayUtil.boxInt(count);
	}
}
