package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Enumeration;
import java.util.Vector;

/**
 * [Enum e, FlexVar var, FlexQueryNode acceptQuery, elemQuery]
 * If elemQuery is not specified, this function filters the Enumeration based on acceptQuery;
 * the filter Enumeration becomes the new Enumeration and is returned.
 * If elemQuery is specified, each element accepted by acceptQuery (or every element,
 * when acceptQuery is null) is replaced with the result of elemQuery.
 * Returns an Enumeration
 * */
public final class EnumConvertFilter extends ParamQuery {
	public EnumConvertFilter() {
		super (ENUMERATION_CLASS);
	}
	  
	public static void registerConvertFilter(final QueryFactory qf) {
		qf.defineManyRows (new String[]{"convertEnum", "filterEnum"}, new ArgSpec [][] {
			{
				FunctionArgs.PARAM_E,			    
				FunctionArgs.PARAM_ELEM_VAR, 
				FunctionArgs.PARAM_ACCEPT_QUERY,
			},
			{
				FunctionArgs.PARAM_E,
				FunctionArgs.PARAM_ELEM_VAR, 
				FunctionArgs.PARAM_ACCEPT_QUERY,
				new ArgSpec("elemQuery", FLEX_QUERY_CLASS),
			}			
		  }, new int[]{0,3}, null, new EnumConvertFilter());
	}
	
	/**
	 * Each element is bound to var before acceptQuery or elemQuery is evaluated, so both can refer
	 * to it.
	 */
	public final Object evaluate(final ExecutionContext context) throws SyreNixException {
	    Enumeration en = (Enumeration) args[0].evaluate(context);    	    	
		// An empty Enumeration is returned as is, and var and the queries are never evaluated.
		if (en.hasMoreElements()) {
			final FlexVar var = (FlexVar) args[1].evaluate(context);
			final FlexQuery acceptQuery = (FlexQuery) args[2].evaluate(context);
			final FlexQuery elemQuery = (argCount > 3) ?
					(FlexQuery) args[3].evaluate(context) : null;
	    	if (acceptQuery != null) {
		    	final Vector v = new Vector();
		        do {
					final Object elem = en.nextElement();
		        	// With a null var nothing is bound, and the queries run without the element.
		        	if (var != null)
		        		var.setValue(elem);
		            if (context.test(acceptQuery)) {
		            	// An accepted element is replaced by the value of elemQuery when one is
		            	// given, otherwise kept.
		            	v.add((elemQuery != null) ? context.evaluateQuery(elemQuery) : elem);
		            }
		        } while (en.hasMoreElements());
		        // The whole input is consumed eagerly into a Vector, and the returned Enumeration
		        // runs over that buffer.
		        en = v.elements();
	    	}
	    	else if (elemQuery != null) {
	    		final Vector v = new Vector();
	    		do {
	    			final Object elem = en.nextElement();
		        	if (var != null)
		        		var.setValue(elem);
	    			// With no acceptQuery, every element is converted; nothing is dropped.
	    			v.add(context.evaluateQuery(elemQuery));
	    		} while (en.hasMoreElements());
		        en = v.elements();
	    	}
	    }
	    // With neither query, the input Enumeration itself is returned, unconsumed.
	    return en;
	  }	 
}
