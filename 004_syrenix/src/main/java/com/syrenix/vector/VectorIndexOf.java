package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;

/**
 * (Vector v, Object obj [, int fromIndex]) returns Integer
 * Returns the index of the first occurrence of  the element passed in parameter.
 * Uses the exact same concept as equivalent java.util.Vector#indexOf() method.
 * Returns value is an Integer object. 
 * In case the element is not found -1 is returned.
 * <pre>
 * <b>Examples:</b>
 * 
 * indexOf (ISBNList, AuthorName);
 * </pre>    
 */ 
public final class VectorIndexOf extends IntegerQuery {
	public static void registerIndexOf(final QueryFactory qf) {
		qf.defineRows ("indexOf", new ArgSpec [][] {
			{FunctionArgs.PARAM_V, FunctionArgs.PARAM_OBJ},
			{FunctionArgs.PARAM_V, FunctionArgs.PARAM_OBJ, FunctionArgs.PARAM_FROM_INDEX}
		  }, null, new VectorIndexOf());
	}
	  
	/**
	 * Searches v with Vector.indexOf, optionally from fromIndex, and wraps the position as an
	 * Integer; -1 means not found.
	 */
	public final Object evaluate (final ExecutionContext context) throws SyreNixException {
		final Vector v = (Vector) args [0].evaluate (context);
	    int index = -1;
	    // A null Vector is an error here, unlike cloneVector, which maps null to null. A null
	    // element is searched for like any other value.
	    if (v != null) {
	    	final Object obj = args [1].evaluate (context);
	    	if (argCount == 3) {
	    		int fromIndex = evalIntArg (context, 2);
	    		// A negative start would make Vector.indexOf read below index 0 and throw, so it
	    		// is clamped. A start at or past the size simply yields -1.
	    		if (fromIndex < 0) fromIndex = 0;
	    		index = v.indexOf (obj, fromIndex);
	    	}
	    	else 
	    		index = v.indexOf (obj);
	    	return ArrayUtil.boxInt (index);
	    }
	    throw new SyreNixException ("Null Vector object !");
	 }
}
