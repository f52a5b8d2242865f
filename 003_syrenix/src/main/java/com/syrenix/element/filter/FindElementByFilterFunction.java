package com.syrenix.element.filter;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ElementMapFunctionBase;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

import java.util.Vector;

/**
 * Implements the 'findElementByFilter' function, which looks up an element
 * in an array or a vector of elements using a filter query.
 *
 * <pre>
 *       function findElementByFilter(elements as Array of Element,
 *             filterQuery as Element->boolean)
 *
 *      function findElementByFilter(elements as Vector of Element,
 *             filterQuery as Element->boolean)
 *
 * </pre>
 */
public final class FindElementByFilterFunction extends ElementMapFunctionBase {
    /**
     * The name of the template function to find element by filter.
     */
    private static final String findByFilterName = "findElementByFilter";

    /**
     * Registers this function in the supplied function registry.
     * @param registry reference to the FunctionRegistry.
     */
    public static void register(FunctionRegistry registry) {
        // One instance serves both signatures. They differ only in whether the first argument is
        // an array or a Vector.
        FindElementByFilterFunction findFunc = new FindElementByFilterFunction();
        registry.defineMethodWithDefault(findFunc,
                findByFilterName,
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { OBJECT_ARRAY_TYPE, BOOLEAN_QUERY_TYPE },
                new String [] { "elements", "filterQuery" });

        registry.defineMethodWithDefault(findFunc,
                findByFilterName,
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { VECTOR_TYPE, BOOLEAN_QUERY_TYPE },
                new String [] { "elements", "filterQuery" });
    }

    /**
     * Evaluates this function and returns the result.
     * @param context reference to the evaluation context associated with the evaluation.
     * @throws SyreNixException if an error occurs during this operation.
     */
    public Object evaluate(ExecutionContext context)
            throws SyreNixException {
        GeneratorContext ctx = (GeneratorContext) context.getContext();
        // A null collection yields null, and the filter argument is then never evaluated.
        Object elements = arguments[0].evaluate(context);
        if (elements == null)
            return null;

        // The second argument evaluates to a query object that is passed on, not to a boolean.
        FlexQuery filterQuery = (FlexQuery)arguments[1].evaluate(context);
        Object result = null;
        // Anything that is not an object array is cast to Vector. The registered signatures admit
        // only these two kinds.
        if (elements instanceof Object[])
            result = ctx.findFirstInArray((Object[])elements, null, filterQuery);
        else
            result = ctx.findFirstInVector((Vector)elements, null, filterQuery);
        return result;
    }
}
