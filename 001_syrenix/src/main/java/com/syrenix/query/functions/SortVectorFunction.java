package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.ui.ArrayUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Sorts the vector in place by keys computed once per element. The instance is its own comparator,
 * so compare() reads keys from keyCache, which each call sets to a map of its own.
 */
public final class SortVectorFunction extends ExpressionNode implements Comparator {
	private static final String sortName = "sortVector";

	/**
	 * Sort keys of the elements being sorted
	 */
	private HashMap keyCache = new HashMap();

	public SortVectorFunction() {
		super(VECTOR);
	}

	public static void register(FlexQueryRunner r) {
		SortVectorFunction f = new SortVectorFunction();
		r.bind(f, sortName, null, new Class[] { VECTOR, FLEX_QUERY, BOOLEAN }, new String[] {
				"v", "keyQuery", "unique" }, 1);
		r.bind(f, sortName, null, new Class[] { VECTOR, FLEX_VAR, FLEX_QUERY }, new String[] {
				"v", "elemVar", "keyQuery" });
		r.bind(f, sortName, null, new Class[] { VECTOR, FLEX_VAR, FLEX_QUERY, BOOLEAN },
				new String[] { "v", "elemVar", "keyQuery", "unique" });
	}

	public int compare(Object o1, Object o2) {
		Object keyA = keyCache.get(o1);
		Object keyB = keyCache.get(o2);

		return ArrayUtil.compare(keyA, keyB, false);
	}

	public Object evaluate(ExecutionContext c) throws SyreNixException {
		Vector v = (Vector) args[0].evaluate(c);
		if (v == null) {
			return null;
		}

		FlexVar elemVar = null;
		FlexQuery keyQuery = null;
		boolean unique = false;

		// With an element variable the key query is the third argument, otherwise the second; the
		// optional unique flag follows the query.
		Object arg1 = args[1].evaluate(c);
		if (arg1 instanceof FlexVar) {
			elemVar = (FlexVar) arg1;
			keyQuery = (FlexQuery) args[2].evaluate(c);
			if (argCount == 4) {
				unique = evaluateBoolean(c, 3);
			}
		} else {
			keyQuery = (FlexQuery) arg1;
			if (argCount == 3) {
				unique = evaluateBoolean(c, 2);
			}
		}

		int count = v.size();
		if (keyQuery != null && count > 0) {
			// A nested call from the key query must not clear this call's keys.
			HashMap outerKeys = keyCache;
			keyCache = new HashMap();
			try {
				if (elemVar == null) {
					// Without an explicit variable, each element is exposed to the key query
					// through the variable _element.
					elemVar = c.getVar("_element", 0);
				}
				for (int i = 0; i < count; i++) {
					Object e = v.get(i);
					elemVar.setValue(e);

					Object key = c.evaluateQuery(keyQuery);
					keyCache.put(e, key);
				}
				// Collections.sort is stable, so elements with equal keys keep their original
				// relative order.
				Collections.sort(v, this);

				// Walks backward, dropping an element whose key equals its predecessor's. Removing
				// at prevIndex + 1 leaves lower indices valid. Example: keys a, a, b become a, b.
				if (unique && count > 1) {
					int index = count - 1;
					Object lastValue = keyCache.get(v.get(index));
					do {
						int prevIndex = --index;
						Object prevValue = keyCache.get(v.get(prevIndex));
						if (ArrayUtil.compare(prevValue, lastValue, false) != 0) {
							lastValue = prevValue;
						} else {
							v.remove(prevIndex + 1);
						}
					} while (index > 0);
				}
			} finally {
				// Clearing in finally releases elements and keys even when a key query throws.
				keyCache.clear();
				keyCache = outerKeys;
			}
		}
		return v;
	}
}
