/*
 * Provides a getIntParam query function that reads a template parameter by name and returns it as
 * an integer. A constant name is resolved at bind time, so an unknown name fails there. When the
 * provider reports isEmpty(), the function is replaced by the parameter itself if it is assignable
 * to INTEGER_TYPE, or else by IntParamValue. Otherwise evaluate resolves the name and checks the
 * value on each call.
 */
package com.syrenix.query.param;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.api.flexquery.QueryBase;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.element.TemplateParameter;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.ui.ArrayUtil;

public final class IntParamQuery extends ObjectFunctionBase {
    public static void register(FunctionRegistry funcRegistry) {
        // Registers under getIntParam with one String argument named paramName, for the
        // PARAM_PROVIDER_TYPES receivers.
        funcRegistry.defineMethodWithDefault(new IntParamQuery(), "getIntParam", TemplateConstants.PARAM_PROVIDER_TYPES, new Class[]{STRING_TYPE},
                new String[]{"paramName"});
    }

    // Resolves the parameter when its name can be evaluated at bind time.
    public FlexQuery bind(ExecutionContext context) throws FlexQueryException {
        FlexQuery query1 = arguments[0];
        if (query1.isConstant()) {
            String paramName;

            try {
                // A failure evaluating the constant name is rewrapped with that argument's
                // descriptor, so the error points at the name expression.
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
                // An integer-typed parameter is returned unwrapped and skips the check and
                // conversion below.
                if (parameter.isAssignableTo(INTEGER_TYPE)) {
                    return parameter;
                } else {
                    return new IntParamQuery.IntParamValue(parameter);
                }
            }
        }

        return this;
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String paramName = (String) arguments[0].evaluate(context);
        TemplateParamContext provider = (TemplateParamContext) context.getContext();
        Object value = provider.getValue(paramName);
        // Any Number is accepted, not only Integer, and is passed to ArrayUtil.toInteger. Null or
        // a non-number throws, with a message naming the Number class rather than Integer.
        if (value != null && (value instanceof Number)) {
            return ArrayUtil.toInteger(value);
        } else {
            throw new SyreNixException(StringUtils.format(
                    "The value of template parameter '%1%' is not an instance of '%2%' class",
                    paramName, NUMBER_TYPE.getName()));
        }
    }

    /**
     * Applies the same Number check and ArrayUtil.toInteger conversion to the parameter's computed
     * value on every evaluation.
     */
    private static final class IntParamValue extends QueryBase {
        private TemplateParameter param;

        IntParamValue(TemplateParameter param) {
            this.param = param;
        }

        public Class getReturnType() {
            return TypeCodes.INTEGER_TYPE;
        }

        public Object evaluate(ExecutionContext context) throws SyreNixException {
            Object value = this.param.computeValue(context);
            if (value != null && (value instanceof Number)) {
                return ArrayUtil.toInteger(value);
            } else {
                throw new SyreNixException(StringUtils.format(
                        "The value of template parameter '%1%' is not an instance of '%2%' class",
                        this.param.getName(), TypeCodes.NUMBER_TYPE.getName()));
            }
        }
    }
}
