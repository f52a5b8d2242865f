/*
 * Registers spyProcessXSD with two string parameters and one vector parameter. When called, it
 * takes SpyKit from the image provider of getDsm().getType() and evaluates the three arguments in
 * order. It returns Boolean.TRUE only when a SpyKit exists and generateDocumentation succeeds.
 */
package com.syrenix.xml.xmlspy;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.generator.GOMContext;

import java.util.Vector;

/**
 * This FlexQuery function generates documentation for an XSD file by means of SpyKit.
 * It corresponds to the global XPath function <code>spyProcessXSD(xsdURI, outDir, components)</code>.
 */
public final class SpyProcessXsdFunction extends FunctionBase
{
	public static void register(FunctionRegistry fr, Class[] contextClasses)
	{
		fr.defineMethodWithDefault(new SpyProcessXsdFunction(), "spyProcessXSD", contextClasses,
			new Class[] { STRING_TYPE, STRING_TYPE, VECTOR_TYPE },
			new String[] { "xsdURI", "outDir", "components" });
	}

	public Object evaluate(ExecutionContext context) throws SyreNixException
	{
		// The cast requires the execution context to hold a GOMContext.
		GOMContext genContext = (GOMContext) context.getContext();
		SpyKit spyKit = (SpyKit) genContext.getDsm().getType().getImageProvider();
		String xsdURI = (String) arguments[0].evaluate(context);
		String outDir = (String) arguments[1].evaluate(context);
		Vector components = (Vector) arguments[2].evaluate(context);
		// With no SpyKit the result is FALSE and no documentation is generated, though the
		// arguments are still evaluated.
		return ((spyKit != null) && spyKit.generateDocumentation(genContext, xsdURI, outDir, components))
			? Boolean.TRUE : Boolean.FALSE;
	}
}
