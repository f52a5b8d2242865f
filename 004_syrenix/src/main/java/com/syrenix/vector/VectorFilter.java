/*
 * Returns a new Vector holding the elements accepted by a query, with optional removal of
 * duplicates. Each element is bound to a variable before the query is tested. The original Vector
 * is never changed.
 */
package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.HashMap;
import java.util.Vector;

/**
 * [Vector v, FlexVar var, FlexQueryNode acceptQuery [, boolean unique]]
 * Filters elements in a Vector. A new Vector is created and  
 * the element is added to the new Vector if acceptQuery returns true.
 * If unique is true, duplicate elements are added only once.
 * Returns a Vector object.
 * */
public final class VectorFilter extends ParamQuery {
	public VectorFilter() {
		super (VECTOR_CLASS);
	}
	  
	public static void registerFilter(final QueryFactory qf) {
		qf.defineRows ("filterVector", new ArgSpec [][] {
			{
			    FunctionArgs.PARAM_V,
			    FunctionArgs.PARAM_ELEM_VAR, 
			    FunctionArgs.PARAM_ACCEPT_QUERY,
			},
			{
			    FunctionArgs.PARAM_V,
			    FunctionArgs.PARAM_ELEM_VAR, 
			    FunctionArgs.PARAM_ACCEPT_QUERY,
			    FunctionArgs.PARAM_UNIQUE,
			}			
		  }, null, new VectorFilter());
	}
	 
	public final Object evaluate(final ExecutionContext context) throws SyreNixException {
		final Vector v = (Vector) args[0].evaluate(context);    	    	
	    if (v != null) {
	    	final FlexVar var = (FlexVar) args[1].evaluate(context);
			final FlexQuery acceptQuery = (FlexQuery) args[2].evaluate(context);
			// unique is read only in the four-argument form.
			final boolean unique = (argCount == 4) ? evalBoolArg(context, 3) : false;
	    	final Vector newVec;
	    	final int count = v.size();
	    	if (acceptQuery != null) {
	    		newVec = new Vector(count);    		
	    		// When no variable is given, elements are bound to the context variable "_element"
	    		// instead.
	    		final FlexVar fvar = (var != null) ? var : context.getVar("_element", 0) ;
	    		
	    		if (unique) {
		    		// Above 10 elements, a HashMap detects duplicates (using hashCode and equals);
		    		// at 10 or fewer, a linear contains scan is used. In this branch the query
		    		// runs once per distinct element, because repeats are skipped before the test.
		    		// In the small branch it runs for every element. Both branches keep first
		    		// occurrences in their original order.
		    		if (count > 10) {
		    			final HashMap<Object, Object> map = new HashMap<Object, Object> (count);
			    		for (int i = 0; i < count; i++) {
			    			final Object elt = v.get(i);
							if (!map.containsKey(elt)) {
							    map.put(elt, elt);
							    fvar.setValue(elt);
							    if (context.test(acceptQuery)) {
							    	newVec.add(elt);
							    }
							}
						}
		    		}
		    		else {
			    		for (int i = 0; i < count; i++) {
			    			final Object elt = v.get(i);
		    				fvar.setValue(elt);
					    	// The query runs before the duplicate check, so its result depends on
					    	// the bound element even for repeats.
					    	if (context.test(acceptQuery) && !newVec.contains(elt)) {
					    		newVec.add(elt);
					    	}
			    		}
		    		}
	    		}
	    		else {		    				    					    	  					
		    		for (int i = 0; i < count; i++) {
		    			final Object elt = v.get(i);
						fvar.setValue(elt);
				    	if (context.test(acceptQuery)) {
				    		newVec.add(elt);
				    	}
		    		}
	    		}
	    	}
	    	else if (unique) {
	    		newVec = new Vector(count);
	    		// Duplicate removal without a query follows the same size threshold. For example,
	    		// 11 elements use the map, while 10 are scanned with contains.
	    		if (count > 10) {
	    			final HashMap<Object, Object> map = new HashMap<Object, Object> (count);    			
		    		for (int i = 0; i < count; i++) {
		    			final Object vi = v.get(i);
						if (!map.containsKey(vi)) {
						    map.put(vi, vi);
						    newVec.add(vi);
						}
					}
	    		}
	    		else {
		    		for (int i = 0; i < count; i++) {
		    			final Object vi = v.get(i);
		    	    	if (!newVec.contains(vi))
		    	    		newVec.add(vi);
		    		}	    			
	    		}
	    	}
	    	else {
	    		// With no query and unique false, the result is a copy made by Vector.clone.
	    		newVec = (Vector)v.clone();
	    	} 	    	
	    	return newVec;
	    }
	    // A null input Vector yields null rather than an exception.
	    return null;
	}    
}
