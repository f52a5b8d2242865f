package com.syrenix.element.filter;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.TypeCodes;
import com.syrenix.compiler.TypeUtils;
import com.syrenix.dsm.DocElementType;
import com.syrenix.dsm.ElementTypeRegistry;
import com.syrenix.ui.StringUtils;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.api.SyreNixException;

import java.util.Enumeration;

/**
 * This class implements the 'filterElements' function whose filter may be
 * given either as a query or as an expression string.
 * This function returns an enumeration of those elements from a
 * given enumeration that match the element type spec and optionally a given
 * filter.
 * <pre>
 * function filterElements(sourceElements,  filterQuery)
 * function filterElements(sourceElements,  elementTypeSpec,  filterQuery)
 * function filterElements(sourceElements,  elementTypeSpec,  filterExpr)
 * </pre>
 */
public final class FilterElementsByExprFunction extends FunctionBase {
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
    public FilterElementsByExprFunction() {
        super(ENUMERATION_TYPE);
    }

    /**
     * Registers this function into the supplied function registry.
     * @param registry The function registry to register this function with.
     */
    public static void register(FunctionRegistry registry) {
        // One instance covers all three signatures. The last one takes the filter as an expression
        // string that is compiled during evaluation.
        FilterElementsByExprFunction filterFunc = new FilterElementsByExprFunction();
        registry.defineMethod(filterFunc,
                filterName,
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { ENUMERATION_TYPE, FLEX_QUERY_TYPE },
                new String[] { "sourceElements", "filterQuery" },1);

        registry.defineMethod(filterFunc,
                filterName,
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { ENUMERATION_TYPE, STRING_TYPE, FLEX_QUERY_TYPE },
                new String[] { "sourceElements", "elementTypeSpec", "filterQuery" },1);

        registry.defineMethod(filterFunc,
                filterName,
                TemplateConstants.GOM_CONTEXT_TYPES,
                new Class[] { ENUMERATION_TYPE, STRING_TYPE, STRING_TYPE },
                new String[] { "sourceElements", "elementTypeSpec", "filterExpr" }, 1);
    }

    /**
     * This method is used to resolve the second argument, if it is a literal
     * element type spec, at compile time of the expression.
     * @param context reference to the compile time evaluation context.
     * @return reference to this FlexQuery.
     */
    public FlexQuery bind(ExecutionContext context)
            throws FlexQueryException {
        // Only a literal type spec is parsed here. Other specs, and any spec when no type registry
        // is available, are parsed on every evaluation.
        FlexQuery queryArg = this.arguments[1];
        if (queryArg.getResultType() == STRING_TYPE && queryArg.isConstant()) {
            ElementTypeRegistry dsmContext = (ElementTypeRegistry)context.getResult();
            if (dsmContext == null)
                return this;

            try {
                this.targetTypes = dsmContext.parseElementTypes((String)queryArg.evaluate(context), "Target Element Type(s)");
            } catch (SyreNixException te) {
                // Rewraps the error with the position of the spec argument.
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
        GeneratorContext ctx = (GeneratorContext) context.getContext();
        Enumeration elements = (Enumeration) arguments[0].evaluate(context);
        DocElementType [] elementTypes = null;
        Object filterQuery = null;
        FlexQuery queryArg = this.arguments[1];
        // A string second argument is the type spec. Otherwise it is the filter, and no type
        // restriction applies.
        if (queryArg.getResultType() == STRING_TYPE) {
            if (this.targetTypes != null)
                elementTypes = this.targetTypes;
            else
                elementTypes = ctx.getDSMContext().parseElementTypes((String)queryArg.evaluate(context), "Target Element Type(s)");

            // The third argument may evaluate to a query or to an expression string; both are
            // handled below.
            if (argumentCount > 2)
                filterQuery = arguments[2].evaluate(context);
        }
        else
            filterQuery = queryArg.evaluate(context);

        try {
            // A filter given as a string is compiled; an empty string means no filter
            if (filterQuery instanceof String) {
                // The string is compiled anew on every evaluation, with nothing kept between
                // calls. An empty string becomes null.
                if (StringUtils.isNotBlank((String)filterQuery))
                    filterQuery = ctx.getQueryEvaluator().resolve((String)filterQuery);
                else
                    filterQuery = null;
            }

            // Applies to a query argument and to a freshly compiled string alike, so both must
            // return boolean.
            TypeUtils.checkReturnType((FlexQuery)filterQuery, TypeCodes.BOOLEAN_TYPE);
        } catch (FlexQueryException e) {
            // Tags the same exception before rethrowing it, so a compile or type error is reported
            // as lying in the filter expression.
            e.label = "at Filter Expression";
            throw e;
        }

        // The cast holds because any string filter was replaced by its compiled query above.
        return ctx.filterEnumeration(elements, elementTypes, (FlexQuery)filterQuery);
    }
}
