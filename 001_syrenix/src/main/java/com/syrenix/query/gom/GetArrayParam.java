/*
 * Implements getArrayParam, which reads a template parameter by name from the context, which must
 * be a TemplateParamProvider, and returns it converted to an object array.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.template.TemplateParamProvider;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.parser.TypeNames;
import com.syrenix.api.flexquery.ExpressionNode;

public final class GetArrayParam extends ExpressionNode {

    public GetArrayParam() {
        // Declares an array as the result type of this query expression.
        super(ARRAY_CLASS);
    }

    public static void register(FlexQueryRunner i) {
        i.bind(new GetArrayParam(), "getArrayParam", TemplateConstants.templateParamProviderClasses, 
            new Class[] {
            STRING_CLASS
            }, 
            new String[] {
                "paramName" });
    }

    public Object evaluate(ExecutionContext compiler) throws SyreNixException {
        String paramName = (String)args[0].evaluate(compiler);
        TemplateParamProvider provider = (TemplateParamProvider)compiler.getContext();
        Object res = provider.getParamValue(paramName);
        // A missing parameter gives null rather than an empty array; any other value goes through
        // TypeNames.toObjectArray.
        return (res != null) ? TypeNames.toObjectArray(res) : null;
    }

}
