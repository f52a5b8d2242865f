/*
 * Provides a getNumberParam query function that reads a template parameter by name and requires a
 * Number value, returned without conversion. A constant name is resolved at bind time, and an
 * unknown name fails there. When the provider reports isEmpty(), the function becomes the
 * parameter itself if it is assignable to NUMBER_TYPE, or else NumberParamValue. Otherwise the
 * function remains and evaluate looks the value up by name on every call.
 */
package com.syrenix.query.param;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.NumberQuery;
import com.syrenix.api.flexquery.QueryBase;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.element.TemplateParameter;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.TemplateConstants;

public final class NumberParamQuery extends NumberQuery {
    public static void register(FunctionRegistry funcRegistry) {
        // Registers under getNumberParam for the PARAM_PROVIDER_TYPES receivers with a single
        // String argument named paramName.
        funcRegistry.defineMethodWithDefault(new NumberParamQuery(),
                "getNumberParam", TemplateConstants.PARAM_PROVIDER_TYPES,
                new Class[]{STRING_TYPE},
                new String[]{"paramName"}
        );
    }

    // Resolves the parameter when its name can be evaluated at bind time.
    public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
        FlexQuery query1 = arguments[0];
        if (query1.isConstant()) {
            String paramName;

            try {
                paramName = (String) query1.evaluate(context);
            } catch (SyreNixException e) {
                // Only a SyreNixException from the name argument is rewrapped; the cast to String
                // above is not inside this handling.
                throw new FlexQueryException(e, query1.getDescriptor());
            }

            TemplateParamContext provider = (TemplateParamContext) context.getContext();
            TemplateParameter parameter = (TemplateParameter) provider.getParam(paramName);
            if (parameter == null) {
                throw new FlexQueryException(StringUtils.format("Unknown template parameter '%1%'", paramName),
                    query1.getDescriptor());
            }

            // Replacement happens only when isEmpty() holds; with a non-empty provider the name is
            // resolved again at evaluation even though it is constant.
            if (provider.isEmpty()) {
                if (parameter.isAssignableTo(NUMBER_TYPE)) {
                    return parameter;
                } else {
                    return new NumberParamQuery.NumberParamValue(parameter);
                }
            }
        }

        return this;
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String paramName = (String) arguments[0].evaluate(context);
        TemplateParamContext provider = (TemplateParamContext) context.getContext();
        Object value = provider.getValue(paramName);
        // Any Number subtype passes through unchanged, so an Integer stays an Integer; null or a
        // non-number value throws a SyreNixException naming the parameter.
        if (value != null && (value instanceof Number)) {
            return value;
        } else {
            throw new SyreNixException(StringUtils.format(
                    "The value of template parameter '%1%' is not an instance of '%2%' class",
                    paramName, NUMBER_TYPE.getName()));
        }
    }

    /**
     * Wraps a parameter whose declared type is not assignable to NUMBER_TYPE, checking each
     * computed value at evaluation.
     */
    private static final class NumberParamValue extends QueryBase {
        private TemplateParameter param;

        NumberParamValue(TemplateParameter param) {
            this.param = param;
        }

        public Class getReturnType() {
            return TypeCodes.NUMBER_TYPE;
        }

        public Object evaluate(ExecutionContext context) throws SyreNixException {
            Object value = this.param.computeValue(context);
            if (value != null && (value instanceof Number)) {
                return value;
            } else {
                throw new SyreNixException(StringUtils.format(
                        "The value of template parameter '%1%' is not an instance of '%2%' class",
                        this.param.getName(), TypeCodes.NUMBER_TYPE.getName()));
            }
        }
    }
}
