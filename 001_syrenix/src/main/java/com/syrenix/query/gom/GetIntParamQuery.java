/*
 * Exposes getIntParam, which reads a template parameter by name and returns it as an integer, but
 * only if it holds a number.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.template.TemplateParamProvider;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.IntegerExpression;

/** =========================================================================================
 ** This function returns parameter value if it is instance of Number.
 ** =========================================================================================
 */
public final class GetIntParamQuery extends IntegerExpression {
	
	public static void register(FlexQueryRunner to) {
		// Bound for template parameter provider contexts, which is what allows evaluate to cast
		// the context to TemplateParamProvider.
		to.bind(new GetIntParamQuery(), "getIntParam", TemplateConstants.templateParamProviderClasses, 
				new Class<?>[] { STRING }, new String[] { "paramName" });
	}
	
	public Object evaluate(ExecutionContext options) throws SyreNixException {
		String paramName = (String) args[0].evaluate(options);
		
		TemplateParamProvider provider = (TemplateParamProvider) options.getContext();
		Object paramValue = provider.getParamValue(paramName);
		
		// A missing or null parameter also fails this test, since null is not a Number, and the
		// error names the parameter.
		if (!(paramValue instanceof Number)) {
			throw new SyreNixException(StringUtils.format(
					"Value of parameter '%1%' is not instance of '%2%' class", 
					paramName, "Number"));
		}
		
		return ArrayUtil.toInteger(paramValue);
	}

}
