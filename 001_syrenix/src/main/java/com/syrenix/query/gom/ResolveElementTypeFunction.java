package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Query function resolveElementType. It returns the type of an element, the current node by
 * default, optionally resolved against a list of type names.
 */
final public class ResolveElementTypeFunction extends ExpressionNode {
	
	private static final String functionName = "resolveElementType";
	
	/**
	 * Type list parsed at compile time from a constant string parameter. While null, evaluate
	 * takes the dynamic path.
	 */
	private ElementType[] pathCache;

	/**
	 * Constructor.
	 */
	public ResolveElementTypeFunction()
	{
		super(GOMElementType.CLASS);
		
		pathCache = null;
	}
	
	public static void register(FlexQueryRunner runner)
	{
		ResolveElementTypeFunction func = new ResolveElementTypeFunction();
		
		runner.bind(func, functionName, 
				TemplateConstants.gomContextClasses, 
				null,	// Current element assumed. 
				null	// No arguments. 
		);

		runner.bind(func, functionName, 
				TemplateConstants.gomContextClasses, 
				new Class<?>[] { STRING_CLASS }, 
				new String[] { "elementTypeNames" } 
		);

		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[] { GOMElement.CLASS }, 
			new String[] { "element" } 
		);
		
		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[] { GOMElement.CLASS, STRING_CLASS }, 
			new String[] { "element", "elementTypeNames" } 
		);
	}
	
	// This function returns GOMElementType value.
	public FlexQuery bind(ExecutionContext compiler) throws FlexQueryException
	{
		// Only a constant string in the last position is parsed here.
		if (argumentCount == 0)
			return this; // Use current element.
		
		FlexQuery input = arguments[argumentCount - 1]; 
		// The result-type check keeps the single-element overload from being treated as a type
		// list.
		if (input.getResultType() != STRING_CLASS 
			||
			!input.isApplicable(compiler))
			// No optimization.
			return this;

		DSMModel dsmModel = (DSMModel) compiler.getResult();
		if (dsmModel == null)
			// Delay optimization,
			// if deployment model is not supplied.
			return this;
		
		try {
			String typeNames = (String) input.evaluate(compiler);
			
			// Resolve the element types.
			pathCache = dsmModel.parseTypeList(typeNames);
	
			return this;
		}
		catch(SyreNixException e)
		{
			throw new FlexQueryException(e, input.getDescriptor());
		}			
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
		if (pathCache != null)
		{
		
			// A set cache implies the last parameter is the type names. So with one parameter the
			// element is the current node, and with two it is arguments[0].
			GOMElementImpl elem = (argumentCount == 1)? 
				((GeneratorContextImpl) compiler.getContext()).getCurrentNode() 
				:
				((GOMElementImpl) arguments[0].evaluate(compiler))
			;
	
			return (elem != null)?
				elem.resolveType(pathCache)
				:
				null
			;
		}
	
		// Resolve element type names.	
		
		GOMElementImpl elem;
		// Dynamic path: a sole argument may be either an element or type names, so it is told
		// apart by its runtime type.
		Object arg1 = (argumentCount > 0)? arguments[0].evaluate(compiler) : null;
		
		String typeNames = null;
		
		if (arg1 instanceof GOMElementImpl)
		{
			elem = (GOMElementImpl) arg1;
			
			if (argumentCount > 1)
				typeNames = (String) arguments[1].evaluate(compiler);
		}
		else
		{
			// A null first argument also lands here. With two arguments the result is null, as on
			// the cached path; otherwise the current node is used.
			if (argumentCount > 1)
				return null;
			elem = ((GeneratorContextImpl) compiler.getContext()).getCurrentNode();

			if (arg1 != null)
				typeNames = (String) arg1;
		}
	
		// resolveTypeNames receives null when no type names were given.
		return (elem != null)?
			elem.resolveTypeNames(typeNames)
			: 
			null
		;
	}
	
} // End of class.
