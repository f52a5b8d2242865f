/*
 * Converts a value into a generator element, for the query function toElement. A value that
 * already is such an element is returned as it is. A model element is wrapped through the
 * context's createElement, and anything else gives null. With a second argument, the element's
 * type names are resolved before the element is returned.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.generator.AbstractElementGenerator;

final public class ToElementFunction extends AbstractElementGenerator {
	
	private static final String functionName = "toElement";

	/**
	 * Constructor.
	 */
	public ToElementFunction()
	{
		super();
	}
	
	public static void register(FlexQueryRunner runner)
	{
		ToElementFunction func = new ToElementFunction();

		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[] { OBJECT_CLASS }, 
			new String[] { "obj" }
		);

		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[] { OBJECT_CLASS, STRING_CLASS }, 
			new String[] { "obj", "elementTypeNames" }
		);
	}
	
	
	/**
	 * Evaluate query.
	 * 
	 * @param compiler query compiler. 
	 * @return query result. 
	 * @throws SyreNixException if function returns error.
	 */
	public Object evaluate(ExecutionContext compiler) throws SyreNixException
	{
		// Try to perform conversion to element instance.
		Object obj = arguments[0].evaluate(compiler);
		
		GOMElementImpl elem = null;
		// Null and unsupported values fail both instanceof tests and leave elem null.
		if (obj instanceof GOMElementImpl)
			elem = (GOMElementImpl) obj;
		else if (obj instanceof DSMElement)
			elem = (GOMElementImpl) ((GeneratorContextImpl) compiler.getContext()).createElement(
				(DSMElement ) obj
			);
	
		// Type names are resolved only for a non-null element, and only when the second argument
		// was given.
		if (elem != null && argumentCount > 1)
			// Resolve types.
			elem.resolveTypeNames( evaluateString(compiler, 1) );

		return elem;
	}
	
} // End of class.
