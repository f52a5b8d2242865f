/*
 * Implements toVector, which turns any evaluated value into a Vector. A Vector is returned as is,
 * and an array is copied element by element. Enumerations and iterators go through
 * ArrayUtil.toVector, collections are copied, and maps contribute their values. Any other non-null
 * value becomes a one-element vector, and null gives an empty vector.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.util.ArgumentNormalizer;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.ExpressionNode;

public final class ToVector extends ExpressionNode {

	public ToVector () {
		super (VECTOR_TYPE);
	}

	public static void register (FlexQueryRunner runner) {
		runner.bind (new ToVector (), 
				"toVector", null, new Class[] {OBJECT_TYPE}, 
				new String[] {"obj"});
	}

	public Object evaluate (ExecutionContext compiler) throws SyreNixException {
		Object obj = args [0].evaluate (compiler);

		// An incoming Vector is returned as the same object, not a copy, so changes made through
		// the result reach the source.
		if (obj instanceof Vector)
			return obj;
		else 
			if (obj instanceof Object[]) {
				Object[] a = (Object[]) obj;
				int len = a.length;
				// A capacity is passed only for arrays longer than ten, the default Vector
				// capacity, so shorter arrays use the default.
				Vector v = (len > 10) ? new Vector (len): new Vector ();
				Object elem;

				for (int i = 0; i < len; i++) {
					elem = a [i];
					// Each array element gets ArgumentNormalizer.disposeObject before being added,
					// the element-by-element form of what HashKey does with disposeObjects.
					ArgumentNormalizer.disposeObject (elem);
					v.add (elem);
				}
				return v;
			}
			else 
				if (obj instanceof Enumeration) {
					return ArrayUtil.toVector ((Enumeration) obj);
				}
				else 
					if (obj instanceof Iterator) {
						return ArrayUtil.toVector ((Iterator) obj);
					}
					else 
						if (obj instanceof Collection) {
							return new Vector ((Collection) obj);
						}
						else 
							if (obj instanceof Map) {
								// Only the map's values are kept, in the map's iteration order;
								// the keys are dropped.
								return new Vector (((Map) obj).values ());
							}
							else {
								Vector v = new Vector ();
								// A null value yields an empty vector rather than a vector holding
								// null.
								if (obj != null) {
									if (obj instanceof ArgumentNormalizer)
										((ArgumentNormalizer) obj).dispose (false);
									v.add (obj);
								}
								return v;
							}
	}

}
