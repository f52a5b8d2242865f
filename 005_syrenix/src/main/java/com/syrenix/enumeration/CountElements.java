/*
 * Registers count(e) over one enumeration argument and, when evaluated, walks the enumeration to
 * the end, counting each element, and returns the count through ArrayUtil.boxInt.
 */
package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.builtin.BuiltinParams;

import java.util.Enumeration;

/**
 * <p><b>count(e)</b></p>
 * <p>Returns the number of elements in the given enumeration. For an
 * empty enumeration, zero.</p>
 */
public final class CountElements extends IntegerQuery {

	public static void register(QueryFactory reg)
	{
		reg.defineDefault("count", new ArgSpec[]{BuiltinParams.enumerationArg}, null, new CountElements());
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException
	{
		int count = 0;
		Enumeration enm = (Enumeration) args[0].evaluate(ctx);
		
		// A null enumeration gives 0 instead of an error, the same as an empty one.
		if(enm != null)
		{
			// The loop consumes the enumeration, so the caller cannot read those elements from it
			// again afterwards.
			while(enm.hasMoreElements())
			{
				count++;
				enm.nextElement();
			}
		}
			
		return ArrayUtil.boxInt(count);
	}
}
