/*
 * Implements resolveURI, which resolves a URI through the system-id resolution of the current
 * DSM's settings. The optional second argument gives a context URI, and null is passed in its
 * place when it is absent.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDSM;

public final class ResolveURIFunction extends KeyedFunctionBase
{
	// Args - Set 1
	// uri: String

	// Args - Set 2
	// uri       : String
	// contextURI: String

	private static final String RESOLVE_URI_NAME = "resolveURI" ;

	public static void registerResolveURI (FunctionRegistry functionRegistry)
	{
		ResolveURIFunction function = new ResolveURIFunction () ;

		functionRegistry.defineMethodWithDefault (
			function, RESOLVE_URI_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] { STRING_TYPE }, new String [] { "uri" }) ;

		functionRegistry.defineMethodWithDefault (
			function, RESOLVE_URI_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] {
				STRING_TYPE,
					STRING_TYPE
			}, new String [] {
				"uri",
					"contextURI"
			}) ;
	}

	public Object evaluate (ExecutionContext ctx) throws SyreNixException
	{
		String uri = (String) arguments [0].evaluate (ctx) ;
		String contextUri = argumentCount > 1 ? (String) arguments [1].evaluate (ctx) : null ;

		XmlDSM dsm = (XmlDSM) ((GOMContext) ctx.getContext ()).getDsm () ;
		// All resolution is delegated to the settings, so how relative URIs are handled depends on
		// them.
		return dsm.getSettings ().resolveSystemId (uri, contextUri) ;
	}

}
