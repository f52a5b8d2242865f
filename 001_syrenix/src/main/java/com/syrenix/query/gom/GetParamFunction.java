/*
 * Binds getParam for the template parameter provider contexts and answers it by casting the
 * execution context to TemplateParamProvider and asking it for the named parameter's value.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.template.TemplateParamProvider;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.ExpressionNode;

public final class GetParamFunction extends ExpressionNode {
	
	public static void registerGetParam(FlexQueryRunner runner) {
		runner.bind(
			new GetParamFunction(), "getParam", TemplateConstants.templateParamProviderClasses,   
			new Class[] { 
				STRING_CLASS 
			},
			new String[] {
				"paramName"
			} 
		);
	}

	public Object evaluate(ExecutionContext qCompiler) throws SyreNixException {
		String paramName = (String)arguments[0].evaluate(qCompiler);
		// The argument is evaluated before the context is cast, and the provider's result is
		// returned as is.
		TemplateParamProvider context = (TemplateParamProvider)qCompiler.getContext();
		return (context.getParamValue(paramName));
	}

}
