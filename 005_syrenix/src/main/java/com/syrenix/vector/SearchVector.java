package com.syrenix.vector;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.builtin.BuiltinParams;

import java.util.Vector;

/**
 * <p>Searches the given Vector for an element satisfying the specified
 * query.</p>
 * <p>Returns zero-based index of the element found. If no element is
 * found, returns -1.</p>
 * <pre>
 * search(vector, elementVariableName, acceptQuery)
 * search(vector, elementVariableName, acceptQuery, zeroBasedStartIndex)
 * </pre>
 * <p>During the search, each Vector element (starting from the beginning
 * of the vector, or from the <em>zeroBasedStartIndex</em> position) in
 * turn is passed to the <em>acceptQuery</em>.</p>
 * <p>Example:</p>
 * <pre>
 * desc SEARCH=search(VECTOR, a,
 *    @class(a) == "java.lang.String" &&
 *    instr(a, "fox") >= 0)
 * </pre>
 */
public final class SearchVector extends IntegerQuery {
	
	public static void register(QueryFactory reg)
	{
		reg.defineRows("search", new ArgSpec[][] {
			{ BuiltinParams.vectorArg, BuiltinParams.elemVar, BuiltinParams.acceptQuery },
			{ BuiltinParams.vectorArg, BuiltinParams.elemVar, BuiltinParams.acceptQuery, BuiltinParams.fromIndex }
		}, null, new SearchVector());
	}

	/**
	 * Returns the index of the first element, at or after start, for which acceptQuery tests true. A
	 * null acceptQuery gives -1 without scanning. A null Vector throws.
	 */
	public Object evaluate(ExecutionContext ctx1) throws SyreNixException
	{
		int ndx = -1;

		Vector vec = (Vector) args[0].evaluate(ctx1);
		if(vec == null)
			throw new SyreNixException("Null Vector object !");
		FlexVar element = (FlexVar) args[1].evaluate(ctx1);
		FlexQuery acceptQuery = (FlexQuery) args[2].evaluate(ctx1);
		if(acceptQuery == null)
			return ArrayUtil.boxInt(-1);

		// The size is fixed before the loop. If acceptQuery removes elements, elementAt may then index
		// past the end.
		int size = vec.size();
		int start = 0;
		if(argCount > 3) {
			start = evalIntArg(ctx1, 3);
			// A negative start is clamped to 0. A start at or past the end skips the loop: start 5
			// on a 3-element vector returns -1.
			if(start < 0) start = 0;
		}
		for(int i = start; i < size; i++)
		{
			// With no element variable, acceptQuery is still tested for each index but sees no bound
			// element.
			if(element != null)
				element.setValue(vec.elementAt(i));
			if(ctx1.test(acceptQuery))
			{
				ndx = i;
				break;
			}
		}

		return ArrayUtil.boxInt(ndx);
	}
}
