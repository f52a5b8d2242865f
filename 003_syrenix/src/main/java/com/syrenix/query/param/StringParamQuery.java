/*
 * Provides a getStringParam query function that reads a template parameter by name and returns it
 * as a display string. A constant name is resolved at bind time, so an unknown name fails there.
 * When the provider reports isEmpty(), the function is replaced by the parameter itself if it is
 * assignable to STRING_TYPE, or else by StringParamValue. Otherwise evaluate looks the value up by
 * name each time.
 */
package com.syrenix.query.param;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.api.flexquery.QueryBase;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.element.TemplateParameter;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.compiler.TypeUtils;

public final class StringParamQuery extends KeyedFunctionBase {
    public static void register(FunctionRegistry funcRegistry) {
        funcRegistry.defineMethodWithDefault(new StringParamQuery(), "getStringParam", TemplateConstants.PARAM_PROVIDER_TYPES,
                new Class[]{STRING_TYPE},
                new String[]{"paramName"});
    }

    // Resolves the parameter when its name can be evaluated at bind time.
    public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
        FlexQuery query1 = arguments[0];
        if (query1.isConstant()) {
            String paramName;

            try {
                paramName = (String) query1.evaluate(context);
            } catch (SyreNixException e) {
                throw new FlexQueryException(e, query1.getDescriptor());
            }

            TemplateParamContext provider = (TemplateParamContext) context.getContext();
            TemplateParameter parameter = (TemplateParameter) provider.getParam(paramName);
            if (parameter == null) {
                throw new FlexQueryException(StringUtils.format("Unknown template parameter '%1%'", paramName),
                    query1.getDescriptor());
            }

            if (provider.isEmpty()) {
                // A string-typed parameter is returned as is and skips the
                // TypeUtils.toDisplayString conversion.
                if (parameter.isAssignableTo(STRING_TYPE)) {
                    return parameter;
                } else {
                    return new StringParamQuery.StringParamValue(parameter);
                }
            }
        }

        // The query is kept when the name is not constant or the provider is not empty.
        return this;
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String paramName = (String) arguments[0].evaluate(context);
        TemplateParamContext provider = (TemplateParamContext) context.getContext();
        Object value = provider.getValue(paramName);
        // Unlike the numeric and boolean variants, no type check is made: every value, null
        // included, is handed to TypeUtils.toDisplayString.
        return TypeUtils.toDisplayString(value);
    }

    /**
     * Wraps a parameter not assignable to STRING_TYPE and converts its computed value on each
     * evaluation.
     */
    private static final class StringParamValue extends QueryBase {
        private TemplateParameter param;

        StringParamValue(TemplateParameter param) {
            this.param = param;
        }

        public Class getReturnType() {
            return TypeCodes.STRING_TYPE;
        }

        public Object evaluate(ExecutionContext context) throws SyreNixException {
            Object value = this.param.computeValue(context);
            return TypeUtils.toDisplayString(value);
        }
    }
}
