/*
 * Implements findXMLElementById, which finds an element by ID inside the document holding a
 * context element and returns it as a generator element. With one argument, the context element is
 * the generator's current one and the ID is argument 0. With two, argument 0 supplies the element
 * and argument 1 the ID. The lookup runs from the context element's schema node, to its document
 * node, to findElementById.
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
import com.syrenix.xml.XmlElementNode;
import com.syrenix.xml.XmlSchemaNode;

public final class FindXMLElementByIdFunction extends ElementMapFunctionBase
{
	// Args - Set 1
	// elementId: String

	// Args - Set 2
	// contextElement: GOMElement
	// elementId: String

	private static final String FIND_BY_ID_NAME = "findXMLElementById" ;

	public static void registerFindXMLElementById (FunctionRegistry functionRegistry)
	{
		FindXMLElementByIdFunction function = new FindXMLElementByIdFunction () ;

		functionRegistry.defineMethodWithDefault (
			function, FIND_BY_ID_NAME, XmlConstants.REQUIRED_CLASSES, new Class[] { STRING_TYPE },
			new String [] { "elementId" }) ;

		functionRegistry.defineMethodWithDefault (
			function, FIND_BY_ID_NAME, XmlConstants.REQUIRED_CLASSES, new Class[] { GOMElement.CLASS, STRING_TYPE },
			new String [] { "contextElement", "elementId" }) ;
	}

	public Object evaluate (ExecutionContext ctx) throws SyreNixException
	{
		GOMContext gomCtx = (GOMContext) ctx.getContext () ;
		GOMElement contextElement ;
		String elementId ;

		// The ID is the last argument in both overloads, so its position depends on argumentCount.
		if (argumentCount == 1)
		{
			contextElement = gomCtx.getContextElement () ;
			elementId = (String) arguments [0].evaluate (ctx) ;
		}
		else
		{
			contextElement = (GOMElement) arguments [0].evaluate (ctx) ;
			elementId = (String) arguments [1].evaluate (ctx) ;
		}

		// A null context element, or a schema node without a document node, gives null.
		if (contextElement != null)
		{
			XmlSchemaNode schem = (XmlSchemaNode) contextElement.getDSMElement () ;
			DomDocumentNode doc = schem.getNodeTypes () ;
			if (doc != null)
			{
				XmlElementNode elt = doc.findElementById (elementId) ;
				if (contextElement != null)
					return gomCtx.createElement (elt) ;
			}
		}

		return null ;
	}

}
