package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;

import java.util.Vector;

/**
 * (Vector v) returns Vector
 * Returns a copy (clone) of the Vector or null if the Vector object is null.
 * */ 
public final class VectorClone extends ParamQuery {
	public VectorClone() {
		super (VECTOR_CLASS);
	}
	
	public static void registerClone(final QueryFactory qf) {
		qf.defineDefault ("cloneVector", new ArgSpec [] {
			FunctionArgs.PARAM_V
		}, null, new VectorClone());
	}
	  
	/**
	 * Returns a shallow copy: element objects are shared with v, and only adding or removing
	 * elements is independent.
	 */
	public final Object evaluate (final ExecutionContext context) throws SyreNixException {
		final Vector v = (Vector) args [0].evaluate (context);
		// A null Vector gives null rather than an error.
		return (v != null) ? (Vector)v.clone() : null;
	 }
}
