/*
 * Builds LocationRule objects from a rule specification string, for the query function
 * LocationRule. bind resolves a constant specification once against the model held as the
 * compiler's result, evaluates it and caches the rule in locationRule. evaluate starts from that
 * cached rule, or else resolves the specification through the context's tree resolver on every
 * call. Optional arguments then set the recursive flag and a matching condition, given either as a
 * query or as a pattern string, and the configured rule is returned.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.elements.DSMModel;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.locator.LocationRule;
import com.syrenix.api.flexquery.ExpressionNode;

final public class LocationRuleFunction extends ExpressionNode {
	
	private static final String functionName = "LocationRule";
	
	/**
	 * Set only by bind; while it is null, evaluate resolves the specification on each call.
	 */
	private LocationRule locationRule = null;

	/**
	 * Constructor.
	 */
	public LocationRuleFunction()
	{
		super();
	}
	
	public static void register(FlexQueryRunner runner)
	{
		LocationRuleFunction func = new LocationRuleFunction();

		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[] { STRING_CLASS }, 
			new String[] { "ruleSpec" }
		);

		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[] { STRING_CLASS, BOOLEAN_CLASS }, 
			new String[] { "ruleSpec", "recursive" }
		);

		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[] { STRING_CLASS, BOOLEAN_CLASS, QUERY_CLASS }, 
			new String[] { "ruleSpec", "recursive", "matchingCondQuery" }
		);

		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[] { STRING_CLASS, BOOLEAN_CLASS, STRING_CLASS }, 
			new String[] { "ruleSpec", "recursive", "matchingCondExpr" },
			1
		);
	}
	
	
	public FlexQuery bind(ExecutionContext compiler) throws FlexQueryException
	{
		// The specification is the first argument in all four signatures.
		FlexQuery ruleSpec = arguments[0]; 
		if (!ruleSpec.isApplicable(compiler))
			// No optimization possible.
			return this;
		
		// Compile rule specification.
		DSMModel dsmModel = (DSMModel) compiler.getResult();
		if (dsmModel == null)
			return this;
		
		try {
			locationRule = dsmModel.resolveParameter( 
				(String) ruleSpec.evaluate(compiler), false
			);
			
			// Evaluating the rule here surfaces any error in it at bind time, wrapped against the
			// specification argument.
			locationRule.evaluate(compiler);
		}
		catch(SyreNixException e)
		{
			throw new FlexQueryException(e, ruleSpec.getDescriptor());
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
		LocationRule rule;
		
		// The single cached instance is shared by every evaluation of this function, so further
		// arguments are applied to a copy of it.
		if (locationRule != null)
		{
			rule = argumentCount < 2 ? locationRule : (LocationRule) locationRule.clone();
			
			// The second argument, named recursive at registration, is passed to setExclusive.
			if (argumentCount >= 2)
				rule.setExclusive(evaluateBoolean(compiler, 1));
			
			if (argumentCount >= 3)
			{
				// Search for elements that matches the condition
				// specified by query.
				Object condition = arguments[2].evaluate(compiler);
				if (condition instanceof FlexQuery)
				{
					rule.setQuery((FlexQuery) condition);
				}
				else 
				{
					// Pattern strings are trimmed, and a blank one leaves the rule's pattern
					// unchanged. For example, "  " sets nothing, while " x " sets "x" and compiles
					// it.
					String pattern = ((String) condition).trim();
					
					if (pattern.length() > 0)
					{
						rule.setPattern(pattern);
						
						// Compile pattern.
						rule.compilePattern(compiler);
					}
				}
			}
		}
		else
		{
			// On this path the pattern is set untrimmed and is not compiled on its own; the whole
			// rule is evaluated afterwards instead.
			GeneratorContextImpl context = (GeneratorContextImpl) compiler.getContext();
			
			// The specification is resolved again on each call, since bind produced no rule to
			// reuse.
			rule = context.getTreeResolver().resolveParameter( 
				(String) arguments[0].evaluate(compiler), false
			);
			
			if (argumentCount >= 2)
				rule.setExclusive(evaluateBoolean(compiler, 1));
			
			if (argumentCount >= 3)
			{
				// Search for elements that matches the condition
				// specified by query.
				Object condition = arguments[2].evaluate(compiler);
				if (condition instanceof FlexQuery)
					rule.setQuery((FlexQuery) condition);
				else
					rule.setPattern((String) condition);
			}
			
			// Compile rule.
			rule.evaluate(compiler);
		}
		
		return rule;
	}
	
} // End of class.
