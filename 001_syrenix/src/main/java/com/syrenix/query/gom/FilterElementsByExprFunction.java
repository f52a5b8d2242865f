package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.flexquery.QueryOptions;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.StringUtils;

import java.util.Enumeration;
import com.syrenix.api.flexquery.ExpressionNode;

// -- filterElements(sourceElements [, elementTypeSpec], filterQuery | filterExpr) --

public final class FilterElementsByExprFunction extends ExpressionNode {
    /**
     * This is set only by optimize, and only when the second argument is a constant STRING type
     * spec.
     */
    private com.syrenix.elements.ElementType[] elementTypes = null;
    private static final String functionName = "filterElements";

    public FilterElementsByExprFunction() {
        super(ENUMERATION);
    }

    public static void register(FlexQueryRunner runner) {
        FilterElementsByExprFunction func = new FilterElementsByExprFunction();
        // The type of the second argument tells the forms apart: QUERY means a filter with no type
        // spec, STRING means a type spec.
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
                ENUMERATION, QUERY
            }, new String[] {"sourceElements", "filterQuery"}, 1); //-- group-id 1 --
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
                ENUMERATION, STRING, QUERY
            }, new String[] {"sourceElements", "elementTypeSpec", "filterQuery"}, 1); //-- group-id 1 --
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
                ENUMERATION, STRING, STRING
            }, new String[] {"sourceElements", "elementTypeSpec", "filterExpr"}, 1); //-- group-id 1 --
    }

    public FlexQuery bind(ExecutionContext compiler)
            throws FlexQueryException {
        FlexQuery filter = args[1];
        // A QUERY second argument is the filter itself and has no types to resolve.
        if (filter.getResultType() != STRING || !filter.isApplicable(compiler))
            return this; //-- Skip optimization --

        com.syrenix.elements.DSMModel dsmModel = (com.syrenix.elements.DSMModel)compiler.getResult();
        if (dsmModel == null)
            return this; //-- Skip optimization --

        try {
            this.elementTypes = dsmModel.resolveTypes(
                (String)filter.evaluate(compiler), "Target Element Type(s)");
        }
        catch (com.syrenix.api.SyreNixException e) {
            throw new FlexQueryException(e, filter.getDescriptor());
        }
        return this;
    }

    public Object evaluate(ExecutionContext compiler)
            throws com.syrenix.api.SyreNixException {
        GeneratorContextImpl context = (GeneratorContextImpl)compiler.getContext();
        Enumeration sourceElements = (Enumeration)args[0].evaluate(compiler);
        com.syrenix.elements.ElementType[] elementTypes = null;
        Object expr = null;
        FlexQuery filter = args[1];
        // When the second argument is a type spec, the filter comes from the third argument; a
        // QUERY second argument is itself the filter.
        if (filter.getResultType() == STRING) {
            elementTypes = this.elementTypes;
            if (elementTypes == null) {
                elementTypes = context.getTreeResolver().resolveTypes(
                    (String)filter.evaluate(compiler), "Target Element Type(s)");
            }
            if (argCount > 2) {
                expr = args[2].evaluate(compiler);
            }
        }
        else {
            expr = filter.evaluate(compiler);
        }

        FlexQuery expression = null;
        try {
            if (expr instanceof String) {
                // A blank or whitespace-only filter string leaves expression null and is not
                // parsed.
                if (StringUtils.isNotBlank((String)expr)) {
                    expression = context.getQueryEvaluator().resolve((String)expr);
                }
            }
            else {
                expression = (FlexQuery)expr;
            }
            com.syrenix.parser.TypeNames.checkReturnType(expression, QueryOptions.BOOLEAN);
        }
        catch (FlexQueryException e) {
            // The same exception is rethrown, with its location marked as the filter expression.
            e.label = "at Filter Expression";
            throw e;
        }
        return context.filterEnumeration(sourceElements, elementTypes, expression);
    }
}
