/*
 * Implements getAttrValues, which returns the values of a named attribute of an element as an
 * array-typed result. The element is the current node with one argument, or the first argument
 * with two. evaluate trims the name and asks the element for the values, passing the generator
 * context along.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.ExpressionNode;

final public class GetAttrValuesFunction extends ExpressionNode {
	
	private static final String functionName = "getAttrValues";
	
	/**
	 * Constructor.
	 */
	public GetAttrValuesFunction()
	{
		// Declares an array as the result type of this function.
		super(ARRAY_CLASS);
	}

	public static void register(FlexQueryRunner runner)
	{
		GetAttrValuesFunction func = new GetAttrValuesFunction();
		
		runner.bind(func, functionName, 
				TemplateConstants.gomContextClasses, 
				new Class<?>[] { STRING_CLASS }, 
				new String[] { "attrName" }
		);

		runner.bind(func, functionName, 
				TemplateConstants.gomContextClasses, 
				new Class<?>[] { GOMElement.CLASS, STRING_CLASS }, 
				new String[] { "element", "attrName" }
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
		GeneratorContextImpl context = (GeneratorContextImpl) compiler.getContext();
		
		GOMElementImpl element;
		String attrName;

		// With one parameter the element is the current node, so arguments[0] is the attribute name.
		if (argumentCount == 1) {
			element = context.getCurrentNode();
			attrName = (String) arguments[0].evaluate(compiler);
		}
		else
		{
			element = (GOMElementImpl) arguments[0].evaluate(compiler);
			attrName = (String) arguments[1].evaluate(compiler);			
		}
		
		// A null element yields null, not an empty array. The name is trimmed, so " title " and
		// "title" read the same attribute, and a null name throws a NullPointerException from
		// trim.
		return (element != null)? 
				element.getAttrValues(context, attrName.trim()) 
				: 
				null;
	}
	
} // End of class.
