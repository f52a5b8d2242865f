/*
 * Implements getXMLDocument, which returns the document node containing an element, wrapped as a
 * generator element. Without arguments it uses the current context element, and with one argument
 * it uses the element given.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.DomDocumentNode;
import com.syrenix.xml.XmlSchemaNode;

public final class GetXMLDocumentFunction extends ElementMapFunctionBase
{
	// Args - set 1
	// (none)

	// Args - set 2
	// element: GOMElement

	private static final String GET_XML_DOCUMENT_NAME = "getXMLDocument" ;

	public static void registerGetXMLDocument (FunctionRegistry functionRegistry)
	{
		GetXMLDocumentFunction function = new GetXMLDocumentFunction () ;

		functionRegistry.defineMethodWithDefault (
			function, GET_XML_DOCUMENT_NAME, XmlConstants.REQUIRED_CLASSES, null, null) ;

		functionRegistry.defineMethodWithDefault (
			function, GET_XML_DOCUMENT_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] { GOMElement.CLASS }, new String [] { "element" }) ;
	}

	public Object evaluate (ExecutionContext ctx) throws SyreNixException
	{
		GOMContext gomCtx = (GOMContext) ctx.getContext () ;
		GOMElement element = argumentCount == 0
									? gomCtx.getContextElement ()
									 : (GOMElement) arguments [0].evaluate (ctx) ;

		DomDocumentNode doc = null ;
		// With no element available, doc stays null and that null is passed to createElement.
		if (element != null)
		{
			XmlSchemaNode schem = (XmlSchemaNode) element.getDSMElement () ;
			// The schema node's getNodeTypes supplies the containing document node.
			doc = schem.getNodeTypes () ;
		}

		return gomCtx.createElement (doc) ;
	}

}
