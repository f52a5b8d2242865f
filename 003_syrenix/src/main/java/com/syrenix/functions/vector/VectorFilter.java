/*
 * Registers filterVector with three or four arguments and builds a new Vector from the elements of
 * v, leaving v unchanged. Each element is bound to the element variable and the accept query is
 * evaluated; only elements for which it yields true are kept, in their original order. The
 * optional unique flag drops later equal elements, using a HashMap for Vectors over ten elements
 * and a linear contains search otherwise. Without a query every element is kept.
 */
package com.syrenix.functions.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class VectorFilter extends FunctionBase {
	private static final String filterVectorName = "filterVector";
	
	public VectorFilter(){
		super(VECTOR_TYPE);
	}

	public static void register(FunctionRegistry reg) {
		VectorFilter fv = new VectorFilter();
		// filterVector(v, elemVar, acceptQuery)
		Class<?> typ[] = { VECTOR_TYPE, FLEX_VAR_TYPE, BOOLEAN_QUERY_TYPE };
		String names[] = { "v", "elemVar", "acceptQuery" };
		reg.defineMethodWithDefault(fv, filterVectorName, null, typ, names);
		// newVector = filterVector(v, elemVar, acceptQuery, unique)
		Class<?> vars[] = { VECTOR_TYPE, FLEX_VAR_TYPE, BOOLEAN_QUERY_TYPE, BOOLEAN_TYPE };
		String varNames[] = { "v", "elemVar", "acceptQuery", "unique" };
		reg.defineMethodWithDefault(fv, filterVectorName, null, vars, varNames);
	}

	/**
	 * Evaluates filterVector function: returns a new Vector with the elements
	 * accepted by the query, optionally without duplicates.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		Vector<?> original = (Vector<?>) arguments[0].evaluate(ctx);
		// A null source Vector returns null instead of raising SyreNixException.
		if (original == null) {
			return null;
		}
		FlexVar var = (FlexVar) arguments[1].evaluate(ctx);
		FlexQuery acceptQuery = (FlexQuery) arguments[2].evaluate(ctx);
		boolean unique = false;
		if (argumentCount == 4) {
			unique = evaluateBoolean(ctx, 3);
		}
		Vector<Object> result = null;
		int aSize = original.size();
		if (acceptQuery != null) {
			// evaluate the new vector
			result = new Vector<Object>(aSize);
			// When no element variable is supplied, the context variable named "_element" receives
			// each element, so the accept query can refer to it by that name.
			if (var == null){
				var = ctx.getVar("_element", 0);
			}
			if (unique){
				if (aSize > 10){
					// HashMap is faster
					Map<Object, Object> uMap = new HashMap<Object, Object>(aSize);
					for (int i =0; i < aSize; i++){
						Object elem = original.get(i);
						// Duplicates are checked before the query runs, so a repeated element is
						// never re-evaluated: for [a, b, a] the query sees only a and b.
						if(!uMap.containsKey(elem)){
							uMap.put(elem, elem);
							var.setValue(elem);
							if((Boolean)ctx.evaluateQuery(acceptQuery)){
								result.add(elem);
							}
						}
					}
				}else{
					for (int i =0; i < aSize; i++){
						Object elem = original.get(i);
						var.setValue(elem);
						// Here the query runs for every element, repeats included, and contains is
						// checked only after acceptance; each check scans the result built so far
						// using equals.
						if((Boolean)ctx.evaluateQuery(acceptQuery) && 
								!result.contains(elem)){
							result.add(elem);
						}
					}
				}
			}else{// not unique version
				for (int i =0; i < aSize; i++){
					Object elem = original.get(i);
					var.setValue(elem);
					if((Boolean)ctx.evaluateQuery(acceptQuery)){
						result.add(elem);
					}
				}
			}
		}else{ // (not query)
			if (unique){
				result = new Vector<Object>(aSize);
				if (aSize > 10){
					// HashMap is faster
					Map<Object, Object> uMap = new HashMap<Object, Object>(aSize);
					for (int i =0; i < aSize; i++){
						Object elem = original.get(i);
						if(!uMap.containsKey(elem)){
							uMap.put(elem, elem);
							result.add(elem);
						}
					}
				}else{
					for (int i =0; i < aSize; i++){
						Object elem = original.get(i);
						if(!result.contains(elem)){
							result.add(elem);
						}
					}
				}
			}else{
				// With neither a query nor unique, the result is a shallow copy holding the same
				// element objects as the source.
				result = (Vector<Object>)original.clone();
			}
		}
		return result;
	}
}
