package com.syrenix.xml.xmlspy;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;

/**
 * This FlexQuery function provides the XMLSpy version held by SpyKit.
 * It corresponds to the global XPath function <code>spyVersion()</code>.
 */
public final class SpyVersionFunction extends FunctionBase
{
	/**
	 * Registered with no parameters, as spyVersion().
	 */
	public static void register(FunctionRegistry fr, Class[] contextClasses)
	{
		fr.defineMethodWithDefault(new SpyVersionFunction(), "spyVersion", contextClasses, null, null);
	}


	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		// The context object must be a GOMContext whose DSM kit is a SpyKit, or the casts throw.
		return ((SpyKit) ((GOMContext) context.getContext()).getDsm().getType().getImageProvider()).version;
	}
}
