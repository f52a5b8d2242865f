/*
 * Implements hasXMLAttribute, a predicate that asks an element's schema node, through
 * isSpecialValue, whether it has the named attribute. One argument checks the current context
 * element. Two arguments take the element first and the attribute name second.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlSchemaNode;

public final class HasXMLAttributeFunction extends BooleanFunctionBase
{
	// Returns true, if the bound XML element has this XML attribute present

	// Args - Set 1
	// attrName: String

	// Args - Set 2
	// element: GOMElement
	// attrName: String

	private static final String HAS_XML_ATTRIBUTE_NAME = "hasXMLAttribute" ;

	public static void registerHasXMLAttribute (FunctionRegistry functionRegistry)
	{
		HasXMLAttributeFunction function = new HasXMLAttributeFunction () ;

		functionRegistry.defineMethodWithDefault (
			function, HAS_XML_ATTRIBUTE_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] { STRING_TYPE }, new String [] { "attrName" }) ;

		functionRegistry.defineMethodWithDefault (
			function, HAS_XML_ATTRIBUTE_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] {
				GOMElement.CLASS,
					STRING_TYPE
			}, new String [] {
				"element",
					"attrName"
			}) ;
	}

	public Object evaluate (ExecutionContext ctx) throws SyreNixException
	{
		GOMElement element ;
		String attrName ;

		// With one argument the name is argument 0, and with two it is argument 1.
		if (argumentCount == 1)
		{
			element = ((GOMContext) ctx.getContext ()).getContextElement () ;
			attrName = (String) arguments [0].evaluate (ctx) ;
		}
		else
		{
			element = (GOMElement) arguments [0].evaluate (ctx) ;
			attrName = (String) arguments [1].evaluate (ctx) ;
		}

		// A null element gives FALSE rather than an error. The result is always one of the shared
		// Boolean constants.
		return element != null && ((XmlSchemaNode) element.getDSMElement ()).isSpecialValue (attrName)
					? Boolean.TRUE : Boolean.FALSE ;
	}

}
