/*
 * Implements toQName, which converts any value to a QName. A QName or null passes through
 * unchanged. Anything else is converted to text and parsed by the DSM against the current context
 * element's schema node.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDSM;
import com.syrenix.xml.XmlSchemaNode;

public final class ToQNameFunction extends FunctionBase
{
	// Args - set 1
	// obj: Object

	public static void registerToQName (FunctionRegistry functionRegistry)
	{
		ToQNameFunction function = new ToQNameFunction () ;

		functionRegistry.defineMethodWithDefault (
			function, "toQName", XmlConstants.REQUIRED_CLASSES, new Class[] { OBJECT_TYPE }, new String [] { "obj" }) ;
	}

	public ToQNameFunction ()
	{
		// Declares QName as the function's result type.
		super (QName.classRef) ;
	}

	public Object evaluate (ExecutionContext ctx) throws SyreNixException
	{
		Object obj = arguments [0].evaluate (ctx) ;
		if ((obj instanceof QName) || (obj == null))
			return obj ;
		else
		{
			String str = obj.toString () ;

			GOMContext gomCtx = (GOMContext) ctx.getContext () ;
			XmlDSM dsm = (XmlDSM) gomCtx.getDsm () ;
			// Parsing needs a current context element, since prefixes are resolved against its
			// schema node.
			XmlSchemaNode schNode = (XmlSchemaNode) gomCtx.getContextElement ().getDSMElement () ;

			return dsm.parseQNameWithNode (str, schNode) ;
		}
	}

}
