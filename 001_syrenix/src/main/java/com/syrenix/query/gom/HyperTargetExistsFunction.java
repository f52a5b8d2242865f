/*
 * Answers, as the query function hyperTargetExists, whether the context's globals hold a rule for
 * one key or for an array of keys. evaluate wraps a single key into a one-element array. It
 * derives a matching-scheme number from an optional second argument and calls findRule on the
 * globals. The result is true exactly when findRule returns a non-null value.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.ImageUtils;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.BooleanExpression;

final public class HyperTargetExistsFunction extends BooleanExpression {
	
	private static final String functionName = "hyperTargetExists";
	
	public static void register(FlexQueryRunner runner)
	{
		HyperTargetExistsFunction func = new HyperTargetExistsFunction();
		
		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[]{ OBJECT_CLASS },
			new String[] { "targetKey" }
		);

		runner.bind(func, functionName, 
				TemplateConstants.gomContextClasses, 
				new Class<?>[]{ ARRAY_CLASS },
				new String[] { "targetKeys" }
		);

		runner.bind(func, functionName, 
				TemplateConstants.gomContextClasses, 
				new Class<?>[]{ ARRAY_CLASS, BOOLEAN_CLASS },
				new String[] { "targetKeys", "strict" }
		);

		runner.bind(func, functionName, 
			TemplateConstants.gomContextClasses, 
			new Class<?>[]{ ARRAY_CLASS, STRING_CLASS },
			new String[] { "targetKeys", "keyMatching" }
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
		// Scheme 0 is used when no scheme argument is given, and always for a single non-array
		// key.
		int keyMatching = 0;
		
		Object[] keys;
		
		Object targetKeys = arguments[0].evaluate(compiler);
		if (targetKeys instanceof Object[])
		{
			keys = (Object[]) targetKeys;
			
			// Only array keys read a scheme; both two-argument signatures take an array first.
			if (argumentCount > 1)
			{
				// Matching scheme is supplied.
				Object scheme = arguments[1].evaluate(compiler);
				// A string scheme is looked up by name among TemplateConstants.relationKeys (template). A
				// Boolean scheme maps true to 1 and false to 0.
				if (scheme instanceof String) 
				{
					keyMatching = ImageUtils.indexOfValue(
						"keyMatching", (String) scheme, 
						com.syrenix.template.TemplateConstants.relationKeys
					);	
				}
				else
				{
					keyMatching = ( ((Boolean) scheme).booleanValue() )?
							1
							:
							0;	
				}
			}
		}
		else
		{
			// Any non-array value, null included, becomes a one-element key array.
			keys = new Object[] { targetKeys };
		}
		
		GeneratorContextImpl context = (GeneratorContextImpl) compiler.getContext();
		
		Object hyperText = context.getGlobals().findRule(
				context, keys, keyMatching
		);
		
		// Only whether a rule was found matters; the rule itself is discarded.
		return (hyperText != null)?
			Boolean.TRUE : Boolean.FALSE;
	}
	
} // End of class.
