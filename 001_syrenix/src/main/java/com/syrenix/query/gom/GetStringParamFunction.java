/*
 * Implements getStringParam, which reads a template parameter by name and returns its string form.
 * It is bound only for contexts that provide template parameters, which is why evaluate casts the
 * context to TemplateParamProvider.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.template.TemplateParamProvider;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.StringExpression;

final public class GetStringParamFunction extends StringExpression {
	
	public static void register(FlexQueryRunner runner)
	{
		GetStringParamFunction func = new GetStringParamFunction();
		
		runner.bind(func, "getStringParam", 
			TemplateConstants.templateParamProviderClasses, 
			new Class<?>[] { STRING_CLASS }, 
			new String[] { "paramName" }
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
		String paramName = (String) arguments[0].evaluate(compiler);
		
		TemplateParamProvider paramProvider = (TemplateParamProvider) compiler.getContext();

		Object paramValue = paramProvider.getParamValue(paramName);
		
		// The value is converted with toString, so a parameter that the provider returns as null
		// throws a NullPointerException here instead of yielding null.
		return paramValue.toString();
	}
	
} // End of class.
