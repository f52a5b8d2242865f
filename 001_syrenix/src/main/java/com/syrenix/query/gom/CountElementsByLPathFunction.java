/*
 * Counts the elements reached from a start element by a location path, as the query function
 * countElementsByLPath. The start element is the current node when only the path is given, or else
 * the first argument. bind tries to resolve a constant path once, against the model that the
 * compiler holds as its result, and stores it in matchedElements. evaluate then takes one of three
 * routes: that resolved path; a path string kept by bind and recompiled only when the element type
 * changes; or a path evaluated and compiled on each call. The context's evaluateCount does the
 * counting.
 */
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
import com.syrenix.locator.LocationPath;
import com.syrenix.locator.LocationPathException;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.IntegerExpression;

final public class CountElementsByLPathFunction extends IntegerExpression {
	
	private static final String functionName = "countElementsByLPath";
	
	/**
	 * Path text saved by bind. It stays set when resolution there fails with code 3, which sends
	 * evaluate to the per-type cache instead of the pre-resolved path.
	 */
	private String lpath;
	
	/**
	 * Precompiled steps in case of a static locpath.
	 */
	private LocationPath[] matchedElements;

	/**
	 * Precompiled steps.
	 */
	private LocationPath[] cachedElements;
	
	/**
	 * Type of root element, for which cached paths where compiled. 
	 */
	private ElementType cachedScope;
	
	/**
	 * Constructor.
	 */
	public CountElementsByLPathFunction() {
		super();
		
		lpath = null;
		
		matchedElements = null;
		cachedElements = null;
		cachedScope = null;
	}
	
	public static void register(FlexQueryRunner runner)
	{
		CountElementsByLPathFunction func = new CountElementsByLPathFunction();
		
		runner.bind(
			func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[] { STRING_CLASS }, 
			new String[] { "lpath" } 
		);
	
		runner.bind(
			func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[] { GOMElement.CLASS, STRING_CLASS }, 
			new String[] { "element", "lpath" } 
		);
	}
	
	public FlexQuery bind(ExecutionContext compiler) throws FlexQueryException
	{
		// The path is the last argument in both signatures.
		FlexQuery input = arguments[argumentCount - 1]; 
		// A path that can't be evaluated at bind time leaves every cache empty, so evaluate
		// compiles it on each call.
		if (!input.isApplicable(compiler))
			return this;
		
		// The compiler's result is the model here; without it, nothing can be resolved yet.
		DSMModel dsmModel = (DSMModel) compiler.getResult();
		if (dsmModel == null)
			return this;
		
		try {
			lpath = (String) input.evaluate(compiler);
			
			// Compile it here (with no scope type).			
			matchedElements = dsmModel.resolveProperties((ElementType) null, lpath);
			LocationPath.check(matchedElements, compiler);
			
			return this;
		}
		catch(LocationPathException e)
		{
			final int code = e.getCode();
			
			// With code 3, lpath is set but matchedElements stays null, so evaluate compiles per
			// element type; any other code is reported against the path argument.
			if (code == 3)
				// Delay error until runtime.
				return this;
			
			throw new FlexQueryException(e, input.getDescriptor());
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
		GeneratorContextImpl context = (GeneratorContextImpl) compiler.getContext();
		
		GOMElementImpl elem;
		LocationPath[] paths;
		
		if (matchedElements != null)
		{
			// Static location path.
			
			// Prepare / evaluate steps.
			elem = (argumentCount == 1)? 
				context.getCurrentNode() 
				:
				(GOMElementImpl) arguments[0].evaluate(compiler)
			;
	
			// A missing start element returns ArrayUtil.ZERO without counting anything.
			if (elem == null) 
				return ArrayUtil.ZERO;
			
			// Matching elements are already resolved.
			paths = matchedElements; 
		}
		else
		if (lpath != null)
		{
			// Static location path.
			
			// Prepare / evaluate steps.
			elem = (argumentCount == 1)? 
				context.getCurrentNode() 
				:
				(GOMElementImpl) arguments[0].evaluate(compiler)
			;
	
			if (elem == null) 
				return ArrayUtil.ZERO;
			
			// The cache holds steps for a single element type, compared by reference. For example,
			// alternating elements of types A and B recompile on every call, while a run of type A
			// compiles once.
			if (cachedScope != elem.getType())
			{
				// Invalidate cache.
				cachedScope = elem.getType();
				cachedElements = context.compileSteps(elem.getType(), lpath);
			}
			
			paths = cachedElements;
		}
		else
		{
			String steps;
			
			// Prepare / evaluate steps.
			if (argumentCount == 1)
			{
				elem = context.getCurrentNode();
				steps = (String) arguments[0].evaluate(compiler);
			}
			else
			{
				elem = (GOMElementImpl) arguments[0].evaluate(compiler);
				steps = (String) arguments[1].evaluate(compiler);
			}	
			
			if (elem == null) 
				return ArrayUtil.ZERO;
			
			// With no cache, the path text may differ from call to call, so it is compiled each
			// time against this element's type.
			paths = context.compileSteps(elem.getType(), steps);
		}
		
		// Count matching elements.
		return new Integer(
			context.evaluateCount(elem, paths)
		);
	}
	
} // End of class.
