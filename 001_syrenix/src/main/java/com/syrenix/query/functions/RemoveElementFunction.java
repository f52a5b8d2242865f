/*
 * Query function removeElement: it deletes the element at an index and returns the same vector.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;

import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

public final class RemoveElementFunction extends ExpressionNode {

	public RemoveElementFunction() {
		super(VECTOR);
	}

	public static void register(FlexQueryRunner r) {
		r.bind(new RemoveElementFunction(), "removeElement", null, new Class[] {
				VECTOR, INT }, new String[] { "v", "index" });
	}

	public Object evaluate(ExecutionContext c) throws SyreNixException {
		Vector v = (Vector) args[0].evaluate(c);
		try {
			int index = evaluateInt(c, 1);
			// An out-of-range index leaves the vector unchanged. With three elements, index 3
			// removes nothing.
			if (index >= 0 && index < v.size()) {
				v.remove(index);
			}
		} catch (NullPointerException e) {
			throw new SyreNixException("Null Vector object !");
		}
		return v;
	}
}
