/*
 * Provides a getArrayParam query function that reads a template parameter by name and yields it as
 * an object array. At bind time a constant name is looked up once, so an unknown name fails early.
 * When the provider reports isEmpty(), the function is replaced by the parameter itself or by the
 * nested ArrayParamValue wrapper. Otherwise the function stays in the tree and evaluate looks the
 * value up by name on every call.
 */
package com.syrenix.query.param;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.QueryBase;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.api.template.TemplateParamContext;
import com.syrenix.element.TemplateParameter;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.compiler.TypeUtils;

public final class ArrayParamQuery extends FunctionBase {
    public ArrayParamQuery() {
        // Declares OBJECT_ARRAY_TYPE as the result type, the same type bind tests the parameter
        // against before returning it unwrapped.
        super(OBJECT_ARRAY_TYPE);
    }

    public static void register(FunctionRegistry funcRegistry) {
        funcRegistry.defineMethodWithDefault(new ArrayParamQuery(),
                "getArrayParam", TemplateConstants.PARAM_PROVIDER_TYPES,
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
                // Only SyreNixException is rewrapped with the argument's descriptor; a name that
                // evaluates to a non-String fails the cast instead.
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
                // A parameter already assignable to the array type needs no conversion, so it
                // replaces this query directly.
                if (parameter.isAssignableTo(OBJECT_ARRAY_TYPE)) {
                    return parameter;
                } else {
                    return new ArrayParamQuery.ArrayParamValue(parameter);
                }
            }
        }

        // A non-constant name, or a provider that is not empty, keeps this query so the name is
        // resolved on each evaluation.
        return this;
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String paramName = (String) arguments[0].evaluate(context);
        TemplateParamContext provider = (TemplateParamContext) context.getContext();
        Object value = provider.getValue(paramName);
        // A null value is returned as null without conversion; only non-null values go through
        // TypeUtils.toObjectArray.
        return value != null ? TypeUtils.toObjectArray(value) : null;
    }

    private static final class ArrayParamValue extends QueryBase {
        private TemplateParameter param;

        ArrayParamValue(TemplateParameter param) {
            this.param = param;
        }

        public Class getReturnType() {
            return TypeCodes.OBJECT_ARRAY_TYPE;
        }

        public Object evaluate(ExecutionContext context) throws SyreNixException {
            Object value = this.param.computeValue(context);
            return value != null ? TypeUtils.toObjectArray(value) : null;
        }
    }
}
