/*
 * Reads a named attribute and renders it as a string. register binds one instance under two
 * signatures, and evaluate tells them apart by argument count alone.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.StringExpression;

/**
 * Query function getAttrStringValue. It returns an attribute of the given element, or of the
 * current node when the element is omitted, passed through ArrayUtil.toStringValue.
 */
public final class GetAttrStringValue extends StringExpression {

    private static final String FUNCTION_NAME = "getAttrStringValue";

    public static void register(FlexQueryRunner i) {
        GetAttrStringValue obj = new GetAttrStringValue();
        i.bind(obj, FUNCTION_NAME, TemplateConstants.gomContextClasses, 
            new Class[] {
            STRING_CLASS
            }, 
            new String[] {
                "attrName" });
        i.bind(obj, FUNCTION_NAME, TemplateConstants.gomContextClasses, 
            new Class[] {
            GOMElement.CLASS, 
            STRING_CLASS
            }, 
            new String[] {
                "element", 
                "attrName" });
    }

    public Object evaluate(ExecutionContext compiler) throws SyreNixException {
        GeneratorContextImpl ctx = (GeneratorContextImpl)compiler.getContext();

        GOMElementImpl element;
        String attrName;

        /* Number of arguments */
        if (argCount == 1) {
            // The current node may be null, which gives the same result as a missing attribute.
            element = ctx.getCurrentNode();
            attrName = (String)args[0].evaluate(compiler); 
        }
        else {
            // The element argument must be a GOMElementImpl; any other GOMElement implementation
            // fails the cast.
            element = (GOMElementImpl)args[0].evaluate(compiler); 
            attrName = (String)args[1].evaluate(compiler); 
        } /* if */

        // The name is trimmed, so " title " looks up "title". A null element skips the lookup and
        // passes null to toStringValue.
        Object attrValue = (element != null) ? element.getAttrValue(ctx, attrName.trim()) : null;
        return ArrayUtil.toStringValue(attrValue);
    }

}
