/*
 * Implements getElementsByLinkAttr, which returns the elements linked from an element, or from the
 * context's current node, through a named link attribute. A filter query can narrow the result.
 * Four signatures are bound to one instance, and evaluate works out which one was used from the
 * first argument's result type and the argument count. The lookup itself is delegated to
 * getFilteredElements on the element.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.ExpressionNode;

//-- getElementsByLinkAttr([element,] linkAttrName [, filterQuery]) --

public final class GetElementsByLinkAttrFunction extends ExpressionNode {
    private static final String functionName = "getElementsByLinkAttr";

    public GetElementsByLinkAttrFunction() {
        super(ENUMERATION);
    }

    public static void register(FlexQueryRunner runner) {
        GetElementsByLinkAttrFunction func = new GetElementsByLinkAttrFunction();
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            STRING
            }, new String[] {"linkAttrName"});
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            STRING, FILTER_QUERY
            }, new String[] {"linkAttrName", "filterQuery"});
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            GOMElement.CLASS, STRING
            }, new String[] { "element", "linkAttrName" });
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            GOMElement.CLASS, STRING, FILTER_QUERY
            }, new String[] { "element", "linkAttrName", "filterQuery" });
    }

    public Object evaluate(ExecutionContext compiler) throws com.syrenix.api.SyreNixException {
        GeneratorContextImpl context = (GeneratorContextImpl)compiler.getContext();

        FlexQuery filterQuery = null;
        GOMElementImpl element;
        String linkAttrName;

        FlexQuery query = args[0];
        // A STRING first argument means the element was left out, so the name is args[0] and any
        // filter is args[1]; otherwise every index shifts by one. For example, with element, name
        // and filter, argCount is 3 and the filter comes from args[2].
        if (query.getResultType() == STRING) {
            element = context.getCurrentNode();
            linkAttrName = (String)query.evaluate(compiler);
            if (argCount > 1) {
                // The filter argument's value is itself a FlexQuery, which is passed on to
                // getFilteredElements.
                filterQuery = (FlexQuery)args[1].evaluate(compiler);
            }
        }
        else {
            element = (GOMElementImpl)query.evaluate(compiler);
            linkAttrName = (String)args[1].evaluate(compiler);
            if (argCount > 2) {
                filterQuery = (FlexQuery)args[2].evaluate(compiler);
            }
        }

        // A null element, whether from the current node or from a null argument, yields the empty
        // enumeration instead of a lookup.
        if (element == null)
            return ArrayUtil.EMPTY_ENUMERATION;

        return element.getFilteredElements(context, linkAttrName, filterQuery);
    }
}
