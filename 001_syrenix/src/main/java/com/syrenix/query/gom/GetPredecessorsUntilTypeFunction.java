package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.elements.DSMModel;
import com.syrenix.elements.ElementType;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;

import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * Query function getPredecessorsUntilType. It returns a Vector of an element's predecessors that
 * match the given element types, with the 'included' flag passed on to the match.
 */
final public class GetPredecessorsUntilTypeFunction extends ExpressionNode {
	
	private static final String functionName = "getPredecessorsUntilType";
	
	/**
	 * Type list parsed once at compile time from a constant parameter. While null, the types are
	 * parsed against the element's schema on every call.
	 */
	private ElementType[] cachedPaths;

	/**
	 * Constructor.
	 */
	public GetPredecessorsUntilTypeFunction()
	{
		super(VECTOR_CLASS);
		
		cachedPaths = null;
	}
	
	public static void register(FlexQueryRunner runner)
	{
		GetPredecessorsUntilTypeFunction func = new GetPredecessorsUntilTypeFunction();
		
		runner.bind(func, functionName, 
				TemplateConstants.gomContextClasses, 
				new Class<?>[] { STRING_CLASS, BOOLEAN_CLASS },
				new String[] { "elementTypeNames", "included" } 
		);

		runner.bind(func, functionName, 
				TemplateConstants.gomContextClasses, 
				new Class<?>[] { GOMElement.CLASS, STRING_CLASS, BOOLEAN_CLASS },
				new String[] { "element", "elementTypeNames", "included" } 
		);
	}
	
	/**
	 * Parses a constant type list once against the DSM model, and a parse error is reported at
	 * that parameter's position. A non-constant list, or a missing model, leaves parsing to
	 * evaluate.
	 */
	public FlexQuery bind(ExecutionContext compiler) throws FlexQueryException
	{
		// The type names parameter precedes the 'included' flag.
		FlexQuery typeListParam = arguments[argumentCount - 2]; 
		if (!typeListParam.isApplicable(compiler)) 
			// Delay optimization.
			return this;
		
		DSMModel dsmModel = (DSMModel) compiler.getResult();
		if (dsmModel == null)
			// Delay optimization.
			return this;
		
		try {
			// Resolve the element types.
			ElementType[] paths = dsmModel.parseTypeList(
				(String) typeListParam.evaluate(compiler)
			);
	
			// OK (type list is valid).
			cachedPaths = paths;
		}
		catch(SyreNixException e)
		{
			throw new FlexQueryException(e, typeListParam.getDescriptor());
		}			
		
		return this;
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
		GOMElementImpl elem;
		ElementType[] paths;
		boolean included;
		
		// With two parameters the element is the current node and 'included' is arguments[1]. With
		// three parameters the element is arguments[0] and 'included' is arguments[2].
		if (cachedPaths != null)
		{
			// Fast evaluation of function.

			// Evaluate params.
			if (argumentCount == 2)
			{
				elem = ((GeneratorContextImpl) compiler.getContext()).getCurrentNode();
				included = evaluateBoolean(compiler, 1);
			}
			else
			{
				elem = (GOMElementImpl) arguments[0].evaluate(compiler);
				included = evaluateBoolean(compiler, 2);
			}
			
			// Invalid element.
			if (elem == null)
				return new Vector();

			paths = cachedPaths;
		}
		else
		{
			String typeNames;
			
			// Evaluate params.
			if (argumentCount == 2)
			{
				elem = ((GeneratorContextImpl) compiler.getContext()).getCurrentNode();
				
				typeNames = (String) arguments[0].evaluate(compiler);
				included = evaluateBoolean(compiler, 1);
			}
			else
			{
				elem = (GOMElementImpl) arguments[0].evaluate(compiler);
				
				typeNames = (String) arguments[1].evaluate(compiler);
				included = evaluateBoolean(compiler, 2);
			}
			
			// Invalid element.
			if (elem == null) 
				return new Vector();
			
			// Without a cache, the type names are parsed against the element's own schema on every
			// call.
			paths = elem.getSchema().parseTypeList(typeNames);
		}
		
		// Reached only with a non-null element. A null element returns an empty Vector, never
		// null.
		return elem.getPredecessorsMatching(paths, included);
	}
		
} // End of class.
