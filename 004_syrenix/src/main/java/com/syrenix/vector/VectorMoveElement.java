/*
 * Moves one element of a Vector to a new position in place and returns the same Vector. The move
 * is done by removing the element and inserting it again at the clamped target index.
 */
package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Vector;

/**
 * [Vector v, int fromIndex, int toIndex]
 * Moves one element from position fromIndex to position toIndex
 * (toIndex is clamped to the Vector bounds).
 * Returns the Vector
 * */
public final class VectorMoveElement extends ParamQuery {
	
	public VectorMoveElement() {
		super(VECTOR_CLASS);
	}
	
    public static void registerMoveElement(final QueryFactory qf) {
        qf.defineDefault("moveElement",
        		new ArgSpec[] {
                        FunctionArgs.PARAM_V,
                        FunctionArgs.PARAM_FROM_INDEX,
                        FunctionArgs.PARAM_TO_INDEX
                        }, null, new VectorMoveElement());
    }

    public Object evaluate(final ExecutionContext context) throws SyreNixException {
    	final Vector v = (Vector) args[0].evaluate(context);
        if (v != null) {
        	final int count = v.size();
        	int fromIndex = evalIntArg(context, 1);
    		// An out-of-range fromIndex leaves the Vector unchanged, and toIndex is then never
    		// evaluated.
    		if (fromIndex >= 0 && fromIndex < count) {
    			int toIndex = evalIntArg(context, 2);
    			// toIndex is clamped to 0 through count - 1.
    			if (toIndex < 0)
    				toIndex = 0;
    			else if (toIndex >= count)
    				toIndex = count - 1;
    			if (fromIndex != toIndex) {
    				// After the removal the size is count - 1, so the clamped index is still valid
    				// for add. For example, for [a, b, c, d], a move from 0 to 9 clamps to 3 and
    				// gives [b, c, d, a]. A move from 3 to 1 gives [a, d, b, c].
    				final Object elt = v.remove(fromIndex);
    				v.add (toIndex, elt);
    			}
    		}
        }
    	// A null Vector is returned as null.
    	return v;
    }
}
