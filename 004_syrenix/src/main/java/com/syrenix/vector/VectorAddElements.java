/*
 * Appends the elements of an array, a Vector or an Enumeration to the target Vector, in order. The
 * target is changed in place and returned. Array contents and enumerated elements are passed to
 * Disposable before they are added, while elements from a Vector are not.
 */
package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.util.Disposable;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Enumeration;
import java.util.Vector;

/**
 * (Vector v, (Object [] or Vector or Enumeration elements)) returns Vector
 * Add elements present in the array elements to the vector v.
 * <pre>
 * <b>Examples:</b>
 * addElements (StringVec, getItems(someCategory));
 * </pre>    
 */ 
public final class VectorAddElements extends ParamQuery {
	public VectorAddElements() {
		super (VECTOR_CLASS);
	}
	  
	public static void registerAddElements(final QueryFactory qf) {
		qf.defineRows ("addElements", new ArgSpec [][] {
			{FunctionArgs.PARAM_V, new ArgSpec("elements", OBJECT_ARRAY_CLASS)},
			{FunctionArgs.PARAM_V, new ArgSpec("elements", VECTOR_CLASS)},
			{FunctionArgs.PARAM_V, new ArgSpec("elements", ENUMERATION_CLASS)},
		  }, null, new VectorAddElements());		
	}
	 
	public final Object evaluate(final ExecutionContext context) throws SyreNixException {		
		final Vector v = (Vector) args[0].evaluate(context);    	    	
	    if (v != null) {	    	
	    	final Object obj = args[1].evaluate(context);
	    	// The type of the second argument picks the branch. Any other value, including null,
	    	// adds nothing and returns v unchanged.
	    	if (obj instanceof Object[]) {
	    		final Object elements[] = (Object[])obj;
	    		// The whole array is handed to disposeAll once, before any element is added.
	    		Disposable.disposeAll(elements);
	    		for (Object elt : elements)
	    			v.add(elt);
	    	}
	    	else if (obj instanceof Vector) {
	    		final Vector elements = (Vector)obj;
	    		// The size is read once before the loop, so adding v to itself appends only its
	    		// original elements.
	    		for (int n = 0, count = elements.size(); n < count; n++) 
	    			v.add(elements.get(n));
	    	}
	    	else if (obj instanceof Enumeration) {
	    		final Enumeration elements = (Enumeration)obj;
	    		while (elements.hasMoreElements()) {
	    			final Object elt = elements.nextElement();
	    			// Each element is passed to dispose one at a time, just before it is appended.
	    			Disposable.dispose(elt);
	    			v.add(elt);
	    		}
	    	}
	    	return v;
	    }
	    // Reached only when the target Vector is null.
	    throw new SyreNixException("Null Vector object !");	 
	} 
}
