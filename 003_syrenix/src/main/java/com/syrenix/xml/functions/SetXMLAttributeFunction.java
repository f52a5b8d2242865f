/*
 * Implements setXMLAttribute, which sets an attribute on an element's schema node and returns what
 * resolveValue gives back. Two arguments act on the current context element. Three take the
 * element, the attribute name and the value. The value is converted to a string before it reaches
 * the schema node, and null becomes the empty string.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.ui.StringUtils;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlSchemaNode;

public final class SetXMLAttributeFunction extends KeyedFunctionBase
{
	// Args - Set 1
	// attrName: String
	// value   : String

	// Args - set 2
	// element: GOMElement
	// attrName: String
	// value   : String or Object

	private static final String SET_XML_ATTRIBUTE_NAME = "setXMLAttribute" ;

	public static void registerSetXMLAttribute (FunctionRegistry functionRegistry)
	{
		SetXMLAttributeFunction function = new SetXMLAttributeFunction () ;

		functionRegistry.defineMethodWithDefault (
			function, SET_XML_ATTRIBUTE_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] {
				STRING_TYPE,
					STRING_TYPE
			}, new String [] {
				"attrName",
					"value"
			}) ;

		functionRegistry.defineMethodWithDefault (
			function, SET_XML_ATTRIBUTE_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] {
				GOMElement.CLASS,
					STRING_TYPE,
					STRING_TYPE
			}, new String [] {
				"element",
					"attrName",
					"value"
			}) ;

		// Same shape as the previous overload, but any object is accepted as the value. evaluate
		// turns it into text with toString.
		functionRegistry.defineMethod (
			function, SET_XML_ATTRIBUTE_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] {
				GOMElement.CLASS,
					STRING_TYPE,
					OBJECT_TYPE
			}, new String [] {
				"element",
					"attrName",
					"value"
			}, 1) ;
	}

	public Object evaluate (ExecutionContext ctx) throws SyreNixException
	{
		GOMElement element ;
		String attrName ;
		Object value ;

		// argumentCount picks the layout: with two arguments, the name and value are arguments 0
		// and 1.
		if (argumentCount == 2)
		{
			element = ((GOMContext) ctx.getContext ()).getContextElement () ;
			attrName = (String) arguments [0].evaluate (ctx) ;
			value = arguments [1].evaluate (ctx) ;
		}
		else
		{
			element = (GOMElement) arguments [0].evaluate (ctx) ;
			attrName = (String) arguments [1].evaluate (ctx) ;
			value = arguments [2].evaluate (ctx) ;
		}
		// Example: an Integer 5 becomes "5", and null becomes the empty string.
		String strVal = value != null ? value.toString () : StringUtils.EMPTY ;

		// With no element, null is returned and nothing is set.
		return element != null
					? (Object) ((XmlSchemaNode) element.getDSMElement ()).resolveValue (attrName, strVal)
					 : null ;
	}

}
