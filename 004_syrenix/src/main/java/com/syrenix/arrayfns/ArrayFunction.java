/*
 * Defines the "Array" query function, whose result type is an object array built by handing its
 * arguments to evalArgs. The function counts as applicable only if every one of its arguments is
 * applicable.
 */
package com.syrenix.arrayfns;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.SyreNixException;

public final class ArrayFunction extends ParamQuery
{
	public ArrayFunction()	{ super(OBJECT_ARRAY_CLASS); }

	public static void register(QueryFactory Factory)
	{		
	    Factory.define(
			"Array", 
			null, 4, null,
			new ArrayFunction());
	}
	
	// applicable only when every element argument is applicable
	public boolean isApplicable(ExecutionContext EC) throws FlexQueryException
	{
		// Checks the arguments from last to first and stops at the first one that is not
		// applicable. With zero arguments the loop never runs, so the result is true.
		int i = argCount;
		while(--i>=0)
			if (args[i].isApplicable(EC)==false)
				return false;
			
		return true;
	}
	
	public Object evaluate(ExecutionContext EC) throws SyreNixException
	{
		return evalArgs(EC);
	}

}
