/*
 * Implements getQNameVar, which reads a variable and returns it as a QName. The variable comes
 * from the session of the current query context, or from the scope given as the first argument. A
 * null scope falls back to the session. A stored QName or null is returned as is. Any other value
 * is converted to text and parsed as a qualified name, with prefixes resolved against the current
 * context element's schema node.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMStockSection;
import com.syrenix.render.VariableMap;
import com.syrenix.render.QueryContext;
import com.syrenix.xml.QName;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDSM;
import com.syrenix.xml.XmlSchemaNode;

public final class GetQNameVarFunction extends FunctionBase
{
	// Args - set 1
	// name: String

	// Args - set 2
	// scope: GOMStockSection
	//------or------
	// scope: GOMContext
	// name: String

	private static final String GET_QNAME_VAR_NAME = "getQNameVar" ;

	public static void registerGetQNameVar (FunctionRegistry functionRegistry)
	{
		GetQNameVarFunction function = new GetQNameVarFunction () ;

		functionRegistry.defineMethodWithDefault (
			function, GET_QNAME_VAR_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] { STRING_TYPE }, new String [] { "name" }) ;

		functionRegistry.defineMethodWithDefault (
			function, GET_QNAME_VAR_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] {
				GOMContext.CLASS,
					STRING_TYPE
			}, new String [] {
				"scope",
					"name"
			}) ;

		functionRegistry.defineMethodWithDefault (
			function, GET_QNAME_VAR_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] {
				GOMStockSection.CLASS,
					STRING_TYPE
			}, new String [] {
				"scope",
					"name"
			}) ;
	}

	public GetQNameVarFunction ()
	{
		// Declares QName as the function's result type.
		super (QName.classRef) ;
	}

	public Object evaluate (ExecutionContext ctx) throws SyreNixException
	{
		VariableMap vars ;
		String name ;

		if (argumentCount > 1)
		{
			// Both two-argument overloads pass their scope, a GOMContext or a stock section,
			// through this cast to VariableMap.
			vars = (VariableMap) arguments [0].evaluate (ctx) ;
			if (vars == null)
				vars = ((QueryContext) ctx.getContext ()).getSession () ;

			name = (String) arguments [1].evaluate (ctx) ;
		}
		else
		{
			vars = ((QueryContext) ctx.getContext ()).getSession () ;

			name = (String) arguments [0].evaluate (ctx) ;
		}

		Object obj = vars.getVariable (name) ;
		// A value that is not a QName, such as the string "p:name", is parsed by the DSM using the
		// context element's schema node to resolve its prefix.
		if ((obj instanceof QName) || (obj == null))
			return obj ;
		else
		{
			String str = obj.toString () ;

			GOMContext gomCtx = (GOMContext) ctx.getContext () ;
			XmlDSM dsm = (XmlDSM) gomCtx.getDsm () ;
			// A current context element is required whenever parsing is needed.
			XmlSchemaNode schNode = (XmlSchemaNode) gomCtx.getContextElement ().getDSMElement () ;

			return dsm.parseQNameWithNode (str, schNode) ;
		}
	}

}
