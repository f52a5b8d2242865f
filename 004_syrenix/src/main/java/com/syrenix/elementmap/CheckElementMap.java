/*
 * Reports whether an element map with the given id exists. In its four-argument form it also
 * writes three counts from that map into variables the caller supplies. The map is looked up with
 * findElementIndex and the result is checked for null, so a missing map gives FALSE rather than an
 * error.
 */
package com.syrenix.elementmap;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexVar;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.ElementIndex;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.ArrayUtil;

public final class CheckElementMap extends BoolQuery
{
	public static void register(QueryFactory qfactory)
	{
		qfactory.defineRows("checkElementMap",
			new ArgSpec[][]
			{
				{ GomQueryNames.ELEMENT_MAP_ID_KEY },
				{
					GomQueryNames.ELEMENT_MAP_ID_KEY,
					new ArgSpec("keyCount", FLEX_VAR_CLASS),
	        new ArgSpec("elementCount", FLEX_VAR_CLASS),
	        new ArgSpec("associationCount", FLEX_VAR_CLASS)
				}
			},
			TemplateConstants.gomContextClasses,
			new CheckElementMap());
	}
	
	public CheckElementMap()
	{
	}
	
	public Object evaluate(ExecutionContext ctx)
	throws SyreNixException
  {
    Object[] args = evalArgs(ctx);

    QueryContext qctx = (QueryContext) ctx.getContext();

    ElementIndex emap = qctx.findElementIndex(args[0]);
    if (emap == null) {
    	// For the four-argument form this walks indices 3, 2 and 1; for the one-argument form the
    	// condition fails at once. Each supplied variable is reset to zero, so a missing map
    	// leaves no earlier counts in them.
    	for (int idx = args.length; --idx >= 1; ) {
    		FlexVar var;
    		if ((var = (FlexVar) args[idx]) != null)
    			var.setValue(ArrayUtil.ZERO);
    	}
      return Boolean.FALSE;
    }
    else {
    	// Only the four-argument row carries variables. A null variable slot is skipped, and the
    	// three variables receive size(), distinctCount() and getCount() in that order.
    	if (args.length == 4)
    	{
	    	FlexVar var;
	    	if ((var = (FlexVar) args[1]) != null)
	    		var.setValue(ArrayUtil.boxInt(emap.size()));
	    	if ((var = (FlexVar) args[2]) != null)
	    		var.setValue(ArrayUtil.boxInt(emap.distinctCount()));
        if ((var = (FlexVar) args[3]) != null)
    	    	var.setValue(ArrayUtil.boxInt(emap.getCount()));
      }
      return Boolean.TRUE;
    }
  }
}
