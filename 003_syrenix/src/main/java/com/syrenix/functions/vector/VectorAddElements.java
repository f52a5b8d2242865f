package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.util.Disposable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Appends the elements of an Object array, a Vector or an Enumeration to the end of v in their
 * order. Returns v itself.
 */
public final class VectorAddElements extends FunctionBase {
	private static final String addElementsName = "addElements";

	public VectorAddElements() {
		super(VECTOR_TYPE);
	}

	/*
	 * "addElements" function adds several other elements to the specified
	 * Vector. 1st argument must always be Vector. The second argument can be
	 * an object array, a java.util.Vector or an Enumeration.
	 */
	public static void register(FunctionRegistry reg) {
		VectorAddElements fb = new VectorAddElements();

		Class<?> argTypes[] = { VECTOR_TYPE, OBJECT_ARRAY_TYPE };
		String names[] = { "v", "elements" };
		reg.defineMethodWithDefault(fb, addElementsName, null, argTypes, names);

		argTypes = new Class<?>[] { VECTOR_TYPE, VECTOR_TYPE };
		reg.defineMethodWithDefault(fb, addElementsName, null, argTypes, names);

		argTypes = new Class<?>[] { VECTOR_TYPE, ENUMERATION_TYPE };
		reg.defineMethodWithDefault(fb, addElementsName, null, argTypes, names);
	}

	@SuppressWarnings("unchecked")
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		Vector<Object> v = (Vector<Object>) arguments[0].evaluate(ctx);
		if (v == null) {
			throw new SyreNixException("Null Vector object !");
		}
		Object elements = arguments[1].evaluate(ctx);
		// Only the array form is passed to Disposable.dispose; Vector and Enumeration elements are added
		// as they are. Any other value, including null, adds nothing and returns v unchanged.
		if (elements instanceof Object[]) {
			Object[] array = (Object[]) elements;
			Disposable.dispose(array);
			for (Object rev : array) {
				v.add(rev);
			}
		} else if (elements instanceof Vector) {
			Vector<Object> other = (Vector<Object>) elements;
			// size is read once, so passing v as its own source doubles it once: [a, b] becomes
			// [a, b, a, b].
			int size = other.size();
			for (int i = 0; i < size; i++) {
				v.add(other.get(i));
			}
		} else if (elements instanceof Enumeration) {
			Enumeration<Object> e = (Enumeration<Object>) elements;
			// The Enumeration is consumed here and is exhausted afterwards.
			while (e.hasMoreElements()) {
				Object ee = e.nextElement();
				v.add(ee);
			}
		}
		return v;
	}
}
