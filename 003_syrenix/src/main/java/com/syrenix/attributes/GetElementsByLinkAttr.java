package com.syrenix.attributes;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.ui.ArrayUtil;

/**
 * The function 'getElementsByLinkAttr'. Returns the elements referenced by a link attribute of an element.
 * The element is either the current element in the generator context or the one specified
 * by the 'element' argument. If the 'filterQuery' argument is specified, it is passed along
 * to filter the referenced elements.
 * @see GetElementByLinkAttrAtIndex
*/

public final class GetElementsByLinkAttr extends FunctionBase {
    
/** The name of the function: ({@value}). */
private final static String FUNCTION_NAME = "getElementsByLinkAttr";

    
/** Registers the function at the specified function registry. */

public static void register(FunctionRegistry funcReg) {
    // One instance serves all four signatures. evaluate tells them apart by the argument count and
    // by the class of the first argument.
    GetElementsByLinkAttr f = new GetElementsByLinkAttr();
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
                TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE },
                new String[] { "linkAttrName" });
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
                TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE, FLEX_QUERY_TYPE },
                new String[] { "linkAttrName", "filterQuery" });
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
                TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE },
                new String[] { "element", "linkAttrName" });
    funcReg.defineMethodWithDefault(f, FUNCTION_NAME,
                TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { GOMElement.CLASS, STRING_TYPE, FLEX_QUERY_TYPE },
                new String[] { "element", "linkAttrName", "filterQuery" });
}


/** Constructor. */
public GetElementsByLinkAttr() { super(ENUMERATION_TYPE); }

public Object evaluate(ExecutionContext ectx) throws SyreNixException {
    
    QueryContext ctx = (QueryContext) ectx.getContext();

    ElementNode elem;
    String linkAttrName;
    FlexQuery filterQuery = null;

    // a string first argument means the form without an explicit element
    FlexQuery query1 = arguments[0];
    if (query1.getResultType() == STRING_TYPE) {
        elem = ctx.currentContextNode();
        linkAttrName = (String) query1.evaluate(ectx);
        // The filter argument evaluates to a query object, which is handed on to filterChildren
        // without being run here.
        if (argumentCount > 1) filterQuery = (FlexQuery) arguments[1].evaluate(ectx);
    }
    else {
        // Here the first argument is the element, so the name and the filter sit one position
        // further right.
        elem = (ElementNode) query1.evaluate(ectx);
        linkAttrName = (String) arguments[1].evaluate(ectx);
        if (argumentCount > 2) filterQuery = (FlexQuery) arguments[2].evaluate(ectx);
    }

    // A missing element, whether passed as null or because there is no current element, yields an
    // empty enumeration rather than null, so callers can iterate the result directly.
    if (elem == null) return ArrayUtil.EMPTY_ENUMERATION;
    
    return elem.filterChildren(ctx, linkAttrName, filterQuery);
}//evaluate()

}//class GetElementsByLinkAttr
