/*
 * Implements getNumberParam, which returns a template parameter's value unchanged if it is a
 * Number and fails otherwise.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.template.TemplateParamProvider;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.StringUtils;
import com.syrenix.api.flexquery.NumberExpression;

public final class GetNumberParam extends NumberExpression {

    public static void register(FlexQueryRunner i) {
        i.bind(new GetNumberParam(), "getNumberParam", TemplateConstants.templateParamProviderClasses, 
            new Class[] {
            STRING_CLASS
            }, 
            new String[] {
                "paramName" });
    }

    public Object evaluate(ExecutionContext compiler) throws SyreNixException {
        String paramName = (String)args[0].evaluate(compiler);
        // The execution context must be a TemplateParamProvider or the cast fails.
        TemplateParamProvider provider = (TemplateParamProvider)compiler.getContext();
        Object res = provider.getParamValue(paramName);

        // A missing parameter is null and fails as well. Any Number subtype, such as a Double, is
        // returned as it is, without conversion.
        if (!(res instanceof Number))
            throw new SyreNixException(StringUtils.format("Value of parameter '%1%' is not instance of '%2%' class", paramName, "Number"));

        return res;
    }

}
