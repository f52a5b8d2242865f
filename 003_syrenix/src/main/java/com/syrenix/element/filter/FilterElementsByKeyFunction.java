package com.syrenix.element.filter;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

import java.util.Enumeration;

/**
 * This class implements the 'filterElementsByKey' function.
 * This function filters the elements of a given enumeration using a unique
 * key query and an optional preference condition query.
 * <pre>
 * function filterElementsByKey(sourceElements,  uniqueKeyQuery)
 * function filterElementsByKey(sourceElements,  uniqueKeyQuery,  prefCondQuery)
 * </pre>
 */
public final class FilterElementsByKeyFunction extends FunctionBase {
    /**
     * The function name used by this class.
     */
    private static final String filterName = "filterElementsByKey";

    /**
     * Default constructor. Builds this object.
     */
    public FilterElementsByKeyFunction() {
        // The function declares an enumeration as its result type.
        super(ENUMERATION_TYPE);
    }

    /**
     * Registers this function into the supplied function registry.
     * @param registry The function registry to register this function with.
     */
    public static void register(FunctionRegistry registry) {
        // Both signatures share one instance; argCount tells them apart in evaluate.
        FilterElementsByKeyFunction filterFunc = new FilterElementsByKeyFunction();
        registry.defineMethodWithDefault(filterFunc,
                filterName,
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { ENUMERATION_TYPE, FLEX_QUERY_TYPE },
                new String[] { "sourceElements", "uniqueKeyQuery" });

        registry.defineMethodWithDefault(filterFunc,
                filterName,
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { ENUMERATION_TYPE, FLEX_QUERY_TYPE, BOOLEAN_QUERY_TYPE },
                new String[] { "sourceElements", "uniqueKeyQuery", "prefCondQuery"});
    }

    /**
     * Evaluates the function and returns the result.
     *
     * @param context The context of evaluation.
     * @exception SyreNixException is thrown when an evaluation error occurs.
     */
    public Object evaluate(ExecutionContext context)
            throws SyreNixException {
        GeneratorContext ctx = (GeneratorContext) context.getContext();
        Enumeration elements = (Enumeration) arguments[0].evaluate(context);
        // The key and preference arguments are passed as query objects and are evaluated in that
        // order. prefCondQuery exists only in the three-argument form; otherwise null is passed.
        return ctx.distinctEnumeration(elements,
                (FlexQuery)arguments[1].evaluate(context),
                (argumentCount > 2) ? (FlexQuery)arguments[2].evaluate(context) : null);
    }
}
