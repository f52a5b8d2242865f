/*
 * Implements StubXMLElement, which wraps the current DSM's custom implementation object as a
 * generator element. Both overloads run the same code. The contextElement argument of the second
 * overload is accepted but never evaluated.
 */
package com.syrenix.xml.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.xml.XmlConstants;
import com.syrenix.xml.XmlDSM;

public final class StubXMLElementFunction extends ElementMapFunctionBase
{
	// Args - set 1
	// (none)

	// Args - set 2
	// contextElement: GOMElement

	private static final String STUB_XML_ELEMENT_NAME = "StubXMLElement" ;

	public static void registerStubXMLElement (FunctionRegistry functionRegistry)
	{
		StubXMLElementFunction function = new StubXMLElementFunction () ;

		functionRegistry.defineMethodWithDefault (
			function, STUB_XML_ELEMENT_NAME, XmlConstants.REQUIRED_CLASSES,
			null, null) ;

		functionRegistry.defineMethodWithDefault (
			function, STUB_XML_ELEMENT_NAME, XmlConstants.REQUIRED_CLASSES,
			new Class[] { GOMElement.CLASS }, new String [] {
				"contextElement"
			}) ;
	}

	public Object evaluate (ExecutionContext ctx) throws SyreNixException
	{
		GOMContext gomCtx = (GOMContext) ctx.getContext () ;
		XmlDSM dsm = (XmlDSM) gomCtx.getDsm () ;

		// The result depends only on the DSM of the current generator context, not on any
		// argument.
		return gomCtx.createElement (dsm.getCustomImplementation ()) ;
	}

}
