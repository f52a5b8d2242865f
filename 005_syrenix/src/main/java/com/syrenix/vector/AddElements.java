/*
 * Registers addElements with three row shapes, whose second argument is an object array, a Vector
 * or an Enumeration. When evaluated, it appends every element of that second argument to the end
 * of the first Vector, in order, and returns that same Vector object.
 */
package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.util.Disposable;
import com.syrenix.builtin.BuiltinParams;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>Adds all the elements to the end of the given <code>java.util.Vector</code> object.</p>
 * <pre>
 * addElements(vector, objectArray);
 * addElements(vector, anotherVector);
 * addElements(vector, enumeration);
 * </pre>
 */
public final class AddElements extends ParamQuery {
	
	public AddElements()
	{
		super(VECTOR_CLASS);
	}

	public static void register(QueryFactory reg)
	{
		reg.defineRows("addElements", new ArgSpec[][] {
			{ BuiltinParams.vectorArg, new ArgSpec("elements", OBJECT_ARRAY_CLASS) },
			{ BuiltinParams.vectorArg, new ArgSpec("elements", VECTOR_CLASS) },
			{ BuiltinParams.vectorArg, new ArgSpec("elements", ENUMERATION_CLASS) }
		}, null, new AddElements());
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		Vector vec = (Vector) args[0].evaluate(ctx);
		// A null target throws before the second argument is evaluated.
		if(vec == null)
			throw new SyreNixException("Null Vector object !");
		
		Object obj = args[1].evaluate(ctx);
		// A second argument of any other type, including null, matches no branch and leaves vec
		// unchanged.
		if(obj instanceof Object[]) {
			Object[] a = (Object[]) obj;
			// Array elements are passed to Disposable.dispose before being added, and enumeration
			// elements are too, one by one. Vector elements are copied without that call.
			Disposable.dispose(a);
			for(Object elem : a) {
				vec.add(elem);
			}
		} else if(obj instanceof Vector) {
			Vector vec2 = (Vector) obj;
			// size is read once, so if vec2 is vec itself, only the original elements are copied:
			// a Vector of 2 ends with 4.
			for(int i = 0, size = vec2.size(); i < size; i++) {
				vec.add(vec2.get(i));
			}
		} else if(obj instanceof Enumeration) {
			Enumeration enm = (Enumeration) obj;
			// The enumeration is consumed to the end.
			while(enm.hasMoreElements()) {
				Object elem = enm.nextElement();
				Disposable.dispose(elem);
				vec.add(elem);
			}
		}
		
		return vec;
	}
}
