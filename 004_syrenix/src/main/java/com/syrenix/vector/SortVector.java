package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

/**
 * <pre><code>Vector sortVector(Vector v, FlexQuery keyQuery, boolean unique);</code></pre>
 *
 * Sorts the elements of <i>v</i> by the keys computed with <i>keyQuery</i>.
 * If <i>unique</i> is true, only one element is kept for each group of equal keys.
 * 
 * @param v A vector object
 * @param keyQuery A query evaluated with the current element in the local variable _element
 *        (or in the given element variable)
 * @param unique True for no duplicates
 */
public final class SortVector extends ParamQuery implements Comparator {
	
	/**
	 * Maps each element to its computed key during one evaluate call. This is an instance field,
	 * so one SortVector must not run two sorts at once. Elements equal by equals() share one
	 * entry, and the last key computed for them wins.
	 */
	private HashMap keyValues = new HashMap();
	
	public SortVector() { super(VECTOR_CLASS); }

    public static void registerSortVector(QueryFactory queryFactory) {
		ArgSpec keyQuerySpec = new ArgSpec("keyQuery", FLEX_QUERY_CLASS);
        queryFactory.defineRowsWith("sortVector", new ArgSpec[][] {
			{ FunctionArgs.PARAM_V, keyQuerySpec, FunctionArgs.PARAM_UNIQUE },
			{ FunctionArgs.PARAM_V, FunctionArgs.PARAM_ELEM_VAR, keyQuerySpec },
			{ FunctionArgs.PARAM_V, FunctionArgs.PARAM_ELEM_VAR, keyQuerySpec, FunctionArgs.PARAM_UNIQUE }},
         	new int[] { 3, 0, 0 }, null, new SortVector());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return ArrayUtil.compare(keyValues.get(o1),
            keyValues.get(o2), false);
	}

	@Override
	public Object evaluate(ExecutionContext context)
            throws SyreNixException {
		Vector v = (Vector) args[0].evaluate(context);
		if (v == null) return null;
		boolean unique = false;
		FlexVar var = null;
		FlexQuery query;
		// A FlexVar here selects the element-variable rows, in which the key query and the unique
		// flag sit one position further right.
		Object keyArg = args[1].evaluate(context);
		if (keyArg instanceof FlexVar) {
			var = (FlexVar) keyArg;
			query = (FlexQuery) args[2].evaluate(context);
			if ( argCount == 4) unique = evalBoolArg(context, 3);
		}
		else {
			query = (FlexQuery) keyArg;
			if ( argCount == 3) unique = evalBoolArg(context, 2);
		}
		int size = v.size();
		// A key query may call sortVector again: that call sorts with a map of its own and puts
		// this call's map back.
		HashMap outerKeyValues = keyValues;
		// A null key query or an empty vector returns v unchanged and unsorted.
		if (query != null && size > 0) {
			try {
				// Without an explicit variable, each element is bound to the local variable
				// _element while its key is computed.
				if (var == null) var = context.getVar("_element", 0);
				keyValues = new HashMap();
				for (int ix = 0; ix < size; ix++) {
					Object o = v.get(ix);
					var.setValue(o);
					Object key = context.evaluateQuery(query);
					keyValues.put(o, key);
				}
				// Sorts v in place, and v itself is returned. Collections.sort is stable, so
				// elements with equal keys keep their original relative order.
				Collections.sort(v, this);
				if (unique && size > 1) {
					 // Walks backwards and removes the later element of each equal-key pair, so
					 // every run keeps its first element. For example, keys [1,1,2] leave the
					 // elements at 0 and 2.
					 int ix = size - 1;
					 Object lkey = keyValues.get(v.get(ix));
					 do {
						 Object key = keyValues.get(v.get(--ix));
						 if (ArrayUtil.compare(key, lkey, false) == 0)
						 		v.remove(ix + 1);
						 else
						 	lkey = key;
					 }
					 while (ix > 0);
				}
			}
			finally {
				// Cleared in finally so that no element or key stays referenced after an
				// exception.
				keyValues.clear();
				keyValues = outerKeyValues;
			}
		}
		return v;
	}
}
