package com.syrenix.element.filter;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

import java.util.Enumeration;

/**
 * This class implements the 'filterElements' function.
 * This function returns an enumeration of those elements from a
 * given enumeration that match the element type spec and optionally a given
 * filter query.
 * <pre>
 * function filterElements(sourceElements,  elementTypeSpec)
 * function filterElements(sourceElements,  elementTypeSpec,  filterQuery)
 * function filterElements(sourceElements,  filterQuery)
 * </pre>
 */
public final class FilterElementsFunction extends FunctionBase {
    /**
     * The function name used by this class.
     */
    private static final String filterName = "filterElements";

    /**
     * The element types resolved at compile time from a literal
     * element type spec.
     */
    private DocElementType [] targetTypes = null;

    /**
     * Default constructor. Builds this object.
     */
    public FilterElementsFunction() {
        super(ENUMERATION_TYPE);
    }

    /**
     * Registers this function into the supplied function registry.
     * @param registry The function registry to register this function with.
     */
    public static void register(FunctionRegistry registry) {
        // A single instance is registered under three signatures. evaluate tells them apart by the
        // type of the second argument and by argCount.
        FilterElementsFunction filterFunc = new FilterElementsFunction();
        registry.defineMethodWithDefault(filterFunc,
                filterName,
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { ENUMERATION_TYPE, STRING_TYPE },
                new String[] { "sourceElements", "elementTypeSpec" });

        registry.defineMethodWithDefault(filterFunc,
                filterName,
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { ENUMERATION_TYPE, STRING_TYPE, BOOLEAN_QUERY_TYPE },
                new String[] { "sourceElements", "elementTypeSpec", "filterQuery" });

        registry.defineMethodWithDefault(filterFunc,
                filterName,
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { ENUMERATION_TYPE, BOOLEAN_QUERY_TYPE },
                new String[] { "sourceElements", "filterQuery" });
    }

    /**
     * This method is used to resolve the second argument, if it is a literal
     * element type spec, at compile time of the expression.
     * @param context reference to the compile time evaluation context.
     * @return reference to this FlexQuery.
     */
    public FlexQuery bind(ExecutionContext context)
            throws FlexQueryException {
        // Only a literal type spec can be parsed ahead of time. Any other expression is parsed on
        // every evaluation.
        FlexQuery queryArg = this.arguments[1];
        if (queryArg.getResultType() == STRING_TYPE && queryArg.isConstant()) {
            ElementTypeRegistry dsmContext = (ElementTypeRegistry)context.getResult();
            // Without a type registry, targetTypes stays null and parsing is left to evaluate.
            if (dsmContext == null)
                return this;

            try {
                this.targetTypes = dsmContext.parseElementTypes((String)queryArg.evaluate(context), "Target Element Type(s)");
            } catch (SyreNixException te) {
                // Rewraps the parse error with the argument's position so it points at the spec
                // inside the expression.
                throw new FlexQueryException(te, queryArg.getDescriptor());
            }
        }
        return this;
    }

    /**
     * Evaluates the function and returns the result.
     *
     * @param context The context of evaluation.
     * @exception SyreNixException is thrown when an evaluation error occurs.
     */
    public Object evaluate(ExecutionContext context)
            throws SyreNixException {
        GeneratorContext ctx = (GeneratorContext)context.getContext();
        Enumeration elements = (Enumeration) arguments[0].evaluate(context);
        DocElementType [] elementTypes = null;
        FlexQuery filterQuery = null;
        FlexQuery queryArg = arguments[1];
        // A string second argument is the element type spec. Otherwise it is the filter query, and
        // elementTypes stays null.
        if (queryArg.getResultType() == STRING_TYPE) {
            // Reuses the types resolved at compile time when there are any.
            if (this.targetTypes != null)
                elementTypes = this.targetTypes;
            else
                elementTypes = ctx.getDSMContext().parseElementTypes((String)queryArg.evaluate(context), "Target Element Type(s)");

            // Only the three-argument form supplies a filter. In the two-argument type-spec form,
            // filterQuery stays null.
            if (argumentCount > 2)
                filterQuery = (FlexQuery) arguments[2].evaluate(context);
        }
        else
            filterQuery = (FlexQuery)queryArg.evaluate(context);

        // A null elementTypes or filterQuery is passed on as is, meaning that criterion was not
        // given.
        return ctx.filterEnumeration(elements, elementTypes, filterQuery);
    }
}
