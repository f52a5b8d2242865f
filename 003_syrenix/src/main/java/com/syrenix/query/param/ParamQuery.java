/*
 * Provides a getParam query function that returns a template parameter's value by name with no
 * type check or conversion. bind looks up a constant name once and fails early for an unknown one.
 * When the provider reports isEmpty(), bind returns the TemplateParameter itself as the query.
 * Otherwise evaluate looks the value up by name on each call and returns whatever getValue gives,
 * null included.
 */
package com.syrenix.query.param;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.element.TemplateParameter;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.TemplateConstants;

public final class ParamQuery extends FunctionBase {
    public ParamQuery() {
    }

    public static void register(FunctionRegistry funcRegistry) {
        funcRegistry.defineMethodWithDefault(new ParamQuery(), "getParam", TemplateConstants.PARAM_PROVIDER_TYPES, new Class[]{STRING_TYPE},
                new String[]{"paramName"});
    }

    // Resolves the parameter when its name can be evaluated at bind time.
    public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
        FlexQuery query = this.arguments[0];
        if (query.isConstant()) {
            String paramName;

            try {
                paramName = (String) query.evaluate(context);
            } catch (SyreNixException e) {
                throw new FlexQueryException(e, query.getDescriptor());
            }

            TemplateParamContext provider = (TemplateParamContext) context.getContext();
            TemplateParameter param = (TemplateParameter) provider.getParam(paramName);
            if (param == null) {
                throw new FlexQueryException(StringUtils.format("Unknown template parameter '%1%'", paramName),
                        query.getDescriptor());
            }

            // Any parameter is returned directly here, since no result type has to be met.
            if (provider.isEmpty()) {
                return param;
            }
        }

        return this;
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        // The name argument is evaluated on every call, so a non-constant name can pick a
        // different parameter each time.
        String paramName = (String) this.arguments[0].evaluate(context);
        TemplateParamContext provider = (TemplateParamContext) context.getContext();
        return provider.getValue(paramName);
    }
}
