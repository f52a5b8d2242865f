package com.syrenix.enumeration;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgumentSpec;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryContext;
import com.syrenix.api.flexquery.QueryRegistry;
import com.syrenix.app.ArrayConstants;
import com.syrenix.builtin.BuiltinParams;

import java.util.Enumeration;

/**
 * <p><b>count(e)</b></p>
 * <p>Returns the number of elements in the given enumeration. For an
 * empty enumeration, zero.</p>
 */
public final class CountElements extends IntegerQuery {

	public static void register(QueryRegistry reg)
	{
		reg.define("count", new ArgumentSpec[]{BuiltinParams.e}, null, new CountElements());
	}

	/**
	 * Counting exhausts the enumeration, so it yields nothing afterwards. A null enumeration
	 * counts as 0, the same as an empty one.
	 */
	public Object evaluate(QueryContext ctx) throws SyreNixException
	{
		int count = 0;
		Enumeration enm = (Enumeration) arguments[0].evaluate(ctx);
		
		if(enm != null)
		{
			while(enm.hasMoreElements())
			{
				count++;
				enm.nextElement();
			}
		}
			
		return ArrayConstants.toInteger(count);
	}
}
