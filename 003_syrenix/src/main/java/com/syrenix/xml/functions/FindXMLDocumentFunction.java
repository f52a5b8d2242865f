/*
 * Implements findXMLDocument, which looks up an XML document by URI through the current context's
 * XML DSM and wraps the result as a generator element. The one-argument form looks up by URI only.
 * The two-argument form also passes a key object to a keyed lookup.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDSM;

public final class FindXMLDocumentFunction extends ElementMapFunctionBase
{
	// Args - set 1
	// xmlURI: String

	// Args - set 2
	// xmlURI: String
	// key   : Object

	private static final String FIND_XML_DOCUMENT_NAME = "findXMLDocument" ;

	public static void registerFindXMLDocument (FunctionRegistry functionRegistry)
	{
		FindXMLDocumentFunction function = new FindXMLDocumentFunction () ;

		functionRegistry.defineMethodWithDefault (
			function, FIND_XML_DOCUMENT_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] { STRING_TYPE }, new String [] { "xmlURI" }) ;

		functionRegistry.defineMethodWithDefault (
			function, FIND_XML_DOCUMENT_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] {
				STRING_TYPE,
					OBJECT_TYPE
			}, new String [] {
				"xmlURI",
					"key"
			}) ;
	}

	public Object evaluate (ExecutionContext ctx) throws SyreNixException
	{
		String xmlURI = evaluateString (ctx, 0).trim () ;
		// A URI that is blank after trimming returns null without consulting the DSM.
		if (xmlURI.length () == 0)
			return null ;

		GOMContext gomCtx = (GOMContext) ctx.getContext () ;
		XmlDSM dsm = (XmlDSM) gomCtx.getDsm () ;

		// argumentCount selects the keyed or unkeyed lookup, and the key argument is evaluated
		// only when it is present.
		return gomCtx.createElement (
			argumentCount > 1
				? dsm.findDocumentWithKey (xmlURI, evaluateArgument (ctx, 1))
				 : dsm.findDocument (xmlURI)) ;
	}

}
