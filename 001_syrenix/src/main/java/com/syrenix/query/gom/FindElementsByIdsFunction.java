/*
 * Implements findElementsByIds, which turns an array of element ids into an enumeration of
 * matching elements. The result can be limited by element types and a filter query. bind tries to
 * resolve the type spec once, at compile time, against the DSM model and stores it in
 * elementTypes. evaluate falls back to the context's tree resolver while that field is still null,
 * then hands the ids, types and filter to filterElements.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.ExpressionNode;

public final class FindElementsByIdsFunction extends ExpressionNode {
    /**
     * Resolved element types: null means not yet resolved, and EMPTY is stored when no type spec
     * was given.
     */
    private com.syrenix.elements.ElementType[] elementTypes = null;
    private static final String functionName = "findElementsByIds";

    public FindElementsByIdsFunction() {
        super(ENUMERATION);
    }

    public static void register(FlexQueryRunner runner) {
        FindElementsByIdsFunction func = new FindElementsByIdsFunction();
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
                ARRAY
            }, new String[] {"elementIds"});
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            ARRAY, STRING
            }, new String[] {"elementIds", "elementTypeSpec"});
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            ARRAY, STRING, FILTER_QUERY
            }, new String[] {"elementIds", "elementTypeSpec", "filterQuery"});
    }

    public FlexQuery bind(ExecutionContext compiler)
            throws FlexQueryException {
        // With only the ids argument, EMPTY is stored so that evaluate never reads args[1], which
        // does not exist in that form.
        if (argCount == 1) {
            // -- No Element Types Specified --
            elementTypes = com.syrenix.elements.ElementType.EMPTY;
            return this;
        }
        FlexQuery query = args[1];
        // If the type spec cannot be evaluated at compile time, or there is no DSM model,
        // elementTypes stays null and resolution happens on each evaluate call.
        if (!query.isApplicable(compiler))
            return this; // -- delay till runtime --

        com.syrenix.elements.DSMModel dsmModel = (com.syrenix.elements.DSMModel)compiler.getResult();
        if (dsmModel == null)
            return this; // -- compilation without DSM Model --

        try {
            elementTypes = dsmModel.resolveTypes((String)query.evaluate(compiler));
        }
        catch (com.syrenix.api.SyreNixException e) {
            // Resolution errors are rethrown as FlexQueryException tagged with the type spec's
            // descriptor, so the failure points at that argument.
            throw new FlexQueryException(e, query.getDescriptor());
        }
        return this;
    }

    public Object evaluate(ExecutionContext compiler) throws com.syrenix.api.SyreNixException {
        Object[] elementIds = (Object[])args[0].evaluate(compiler);
        // A null or empty id array returns the shared empty enumeration without touching the
        // context.
        if (elementIds == null || elementIds.length == 0)
            return ArrayUtil.EMPTY_ENUMERATION;

        GeneratorContextImpl context = (GeneratorContextImpl)compiler.getContext();
        com.syrenix.elements.ElementType[] elementTypes = this.elementTypes;
        if (elementTypes == null) {
            elementTypes = context.getTreeResolver().resolveTypes((String)args[1].evaluate(compiler));
        }

        FlexQuery filterQuery = null;
        // The filter argument exists only in the three-argument form; otherwise null is passed to
        // filterElements.
        if (argCount == 3) {
            filterQuery = (FlexQuery)args[2].evaluate(compiler);
        }

        return context.filterElements(elementIds, elementTypes, filterQuery);
    }
}
