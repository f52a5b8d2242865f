/*
 * Provides a hasParamValue query function that tests whether a named template parameter's value
 * equals a given value, with null matching only null. bind resolves a constant name once. When the
 * provider reports isEmpty(), bind replaces itself with ParamValueMatcher, handing it either the
 * pre-evaluated constant value or the value query to run later. Otherwise evaluate looks up the
 * parameter by name and evaluates both arguments on every call.
 */
package com.syrenix.query.param;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryBase;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.element.TemplateParameter;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.TemplateConstants;

public final class HasParamValueQuery extends BooleanFunctionBase {
    public static void register(FunctionRegistry funcRegistry) {
        // Takes two arguments: the parameter name as a String and the value to compare as any
        // Object.
        funcRegistry.defineMethodWithDefault(new HasParamValueQuery(), "hasParamValue", TemplateConstants.PARAM_PROVIDER_TYPES,
                new Class[]{STRING_TYPE, OBJECT_TYPE},
                new String[]{"paramName", "value"});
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
                FlexQuery query2 = arguments[1];
                // A constant comparison value is evaluated once here, so the matcher does not
                // re-run it on each evaluation.
                if (query2.isConstant()) {
                    try {
                        Object value = query2.evaluate(context);
                        return new HasParamValueQuery.ParamValueMatcher(parameter, value);
                    } catch (SyreNixException e) {
                        throw new FlexQueryException(e, query2.getDescriptor());
                    }
                }

                // A non-constant value query is kept and run each time the matcher is evaluated.
                return new HasParamValueQuery.ParamValueMatcher(parameter, query2);
            }
        }

        return this;
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String paramName = (String) arguments[0].evaluate(context);
        Object value = arguments[1].evaluate(context);
        TemplateParamContext provider = (TemplateParamContext) context.getContext();
        Object paramValue = provider.getValue(paramName);
        // Equality uses the supplied value's equals, so value "a" against a parameter value of
        // null gives FALSE. A null value gives TRUE only when the parameter value is null too.
        if (value != null) {
            return value.equals(paramValue) ? Boolean.TRUE : Boolean.FALSE;
        } else {
            return paramValue == null ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    /**
     * A null valueQuery marks the constant form, where the value field holds the pre-evaluated
     * match; the query form leaves value unset and evaluates valueQuery each time.
     */
    private static final class ParamValueMatcher extends QueryBase {
        private TemplateParameter param;
        private Object value;
        private FlexQuery valueQuery;

        ParamValueMatcher(TemplateParameter param, Object value) {
            this.param = param;
            this.value = value;
            this.valueQuery = null;
        }

        ParamValueMatcher(TemplateParameter param, FlexQuery query) {
            this.param = param;
            this.valueQuery = query;
        }

        public Class getReturnType() {
            return TypeCodes.BOOLEAN_TYPE;
        }

        public Object evaluate(ExecutionContext context) throws SyreNixException {
            // The match is taken before the parameter value is computed and follows the same null
            // rules as the outer evaluate.
            Object match = this.valueQuery != null ? this.valueQuery.evaluate(context) : this.value;
            Object value = this.param.computeValue(context);
            if (match != null) {
                return match.equals(value) ? Boolean.TRUE : Boolean.FALSE;
            } else {
                return value == null ? Boolean.TRUE : Boolean.FALSE;
            }
        }
    }
}
