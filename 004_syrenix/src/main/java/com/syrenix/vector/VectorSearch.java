package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;

/**
 * (Vector v, FlexVar var, FlexQueryNode acceptQuery [, int fromIndex]) returns Integer
 * Searches for the first element (starting at fromIndex) in a Vector accepted by acceptQuery.
 * Returns value is an Integer object. 
 * In case the element is not found -1 is returned.
 * */ 
public final class VectorSearch extends IntegerQuery {
	public static void registerSearch(final QueryFactory qf) {
		qf.defineRows ("search", new ArgSpec [][] {
			{
				FunctionArgs.PARAM_V, 
				FunctionArgs.PARAM_ELEM_VAR, 
				FunctionArgs.PARAM_ACCEPT_QUERY,
			},
			{
				FunctionArgs.PARAM_V, 
				FunctionArgs.PARAM_ELEM_VAR, 
				FunctionArgs.PARAM_ACCEPT_QUERY, 
				FunctionArgs.PARAM_FROM_INDEX
			}
		  }, null, new VectorSearch());
	}
	  
	/**
	 * Returns the index of the first element at or after fromIndex for which acceptQuery tests
	 * true, or -1.
	 */
	public final Object evaluate (final ExecutionContext context) throws SyreNixException {
	    int index = -1;
		final Vector v = (Vector) args[0].evaluate(context);
	    if (v != null) {
	    	final FlexVar var = (FlexVar) args[1].evaluate(context);
			final FlexQuery acceptQuery = (FlexQuery) args[2].evaluate(context);
    		// A null acceptQuery finds nothing, and the result is -1.
    		if (acceptQuery != null) {
		    	final int count = v.size();
		    	int fromIndex = 0;
		    	if (argCount > 3) {
		    		fromIndex = evalIntArg (context, 3);
		    		// A negative fromIndex is clamped to 0. A fromIndex at or past the size skips
		    		// the loop and yields -1.
		    		if (fromIndex < 0) fromIndex = 0;
		    	}    	
		        for (int i = fromIndex; i < count; i++) {
		        	// With a null var nothing is bound, so acceptQuery is tested without the
		        	// element. The first true result still returns i.
		        	if (var != null)
		        		var.setValue(v.get(i));
		            if (context.test(acceptQuery)) {
		            	index = i;
		            	break;
		            }
		        }
    		}
	        return ArrayUtil.boxInt (index);
	    }
	    // A null Vector is an error, not -1.
	    throw new SyreNixException ("Null Vector object !");
	 }
}
