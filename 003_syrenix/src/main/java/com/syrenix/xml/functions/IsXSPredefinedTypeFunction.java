/*
 * Implements isXSPredefinedType, which asks XmlPlugin whether a QName, or a QName combined with a
 * local type name, denotes a predefined XML Schema type. Both overloads share one instance and are
 * told apart by argumentCount.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlPlugin;

public final class IsXSPredefinedTypeFunction extends BooleanFunctionBase
{
	// Args - Set 1
	// qName: QName

	// Args - Set 2
	// qName   : QName
	// typeName: String

	// Checks, if a QName or a local type name is a predefined XML Schema type

	private static final String IS_XS_PREDEFINED_TYPE_NAME = "isXSPredefinedType" ;

	public static void registerIsXSPredefinedType (FunctionRegistry functionRegistry)
	{
		IsXSPredefinedTypeFunction function = new IsXSPredefinedTypeFunction () ;

		functionRegistry.defineMethodWithDefault (
			function, IS_XS_PREDEFINED_TYPE_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] { QName.classRef }, new String [] { "qName" }) ;

		functionRegistry.defineMethodWithDefault (
			function, IS_XS_PREDEFINED_TYPE_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] {
				QName.classRef,
					STRING_TYPE
			}, new String [] {
				"qName",
					"typeName"
			}) ;
	}

	public Object evaluate (ExecutionContext ctx) throws SyreNixException
	{
		QName name = (QName) arguments [0].evaluate (ctx) ;

		// The one-argument form tests the QName alone. The two-argument form passes the QName
		// together with the type name, and only that form evaluates the second argument.
		return argumentCount == 1
					? XmlPlugin.isSchemaQName (name)
					 : XmlPlugin.isSchemaLocalName (name, (String) arguments [1].evaluate (ctx)) ;
	}

}
