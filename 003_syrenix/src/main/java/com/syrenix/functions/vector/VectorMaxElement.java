package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.ui.ArrayUtil;

import java.util.Vector;

/**
 * Returns the 'maximum' element of the Vector object evaluated from the
 * first argument. The object must not be null. If it's empty, the function
 * returns NULL!<BR>
 * The elements are compared with ArrayUtil.compare in a single pass over the
 * Vector.
 * 
 */
public final class VectorMaxElement extends FunctionBase {

	/**
	 * Registers maxElement function onto the specified FunctionRegistry
	 * context. maxElement - receives one Vector argument and returns
	 * the element determined as maximum.
	 * 
	 * @param ctx
	 *            FunctionRegistry
	 */
	public static void register(FunctionRegistry ctx) {
		// maxElement
		Class<?> a[] = { VECTOR_TYPE };
		String sa[] = { "v" };
		VectorMaxElement b = new VectorMaxElement();
		ctx.defineMethodWithDefault(b, "maxElement", null, a, sa);
	}

	/**
	 * Evaluates VectorMaxElement function. The first argument (args[0]) must be
	 * a Vector. If it's empty, null is returned. This function computes the
	 * 'maximum' element from the Vector and returns it. Note !: If there are
	 * several elements with the same 'maximum' value, the last one of them in
	 * the Vector is returned.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// v
		Object result = null;
		Vector<?> vector = (Vector<?>) arguments[0].evaluate(ctx);
		// Scans from the last index down and replaces result only when an element compares
		// strictly greater. So among equal maxima the last one in the Vector wins. For [2, 5, 5],
		// the 5 at index 2 is taken first, and the 5 at index 1 compares equal and is ignored.
		for (int k = vector.size(); --k >= 0;) {
			Object elem = vector.get(k);
			// While result is null, any element is taken, so a leading null is replaced by the
			// next element.
			if (result != null && ArrayUtil.compare(result, elem, false) >= 0) {
				continue; // ignore an element not greater than the current max
			}
			// got a new max
			result = elem;
		}
		// null when the Vector is empty.
		return result;
	}
}
