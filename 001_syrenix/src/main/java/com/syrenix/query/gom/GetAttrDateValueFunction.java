/*
 * Implements the getAttrDateValue query function, which reads a named attribute from an element
 * and converts the value to a date. Registration binds one shared instance under two signatures.
 * Evaluate picks the element and the name by argument count, asks the element for the attribute
 * value through the generator context, and passes the result through ArrayUtil.toDate.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.api.flexquery.DateExpression;

// -- getAttrDateValue([element,] attrName)
//      > date --

public final class GetAttrDateValueFunction extends DateExpression {
    private static final String functionName = "getAttrDateValue";

    /**
     * Both bindings use the same instance and context classes. Evaluate can tell the forms apart
     * only by argCount: one argument means name only, two means element then name.
     */
    public static void register(FlexQueryRunner runner) {
        GetAttrDateValueFunction func = new GetAttrDateValueFunction();
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            STRING
            }, new String[] {"attrName"});
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            GOMElement.CLASS, STRING
            }, new String[] {"element", "attrName"});
    }

    /**
     * The one-argument form reads the attribute from the context's current node.
     */
    public Object evaluate(ExecutionContext compiler) throws com.syrenix.api.SyreNixException {
        // The context is fetched in both forms, since getAttrValue takes it as well as supplying
        // the current node.
        GeneratorContextImpl context = (GeneratorContextImpl)compiler.getContext();
        GOMElementImpl element;
        String attrName;

        if (argCount == 1) {
            element = context.getCurrentNode();
            attrName = (String)args[0].evaluate(compiler);
        }
        else {
            element = (GOMElementImpl)args[0].evaluate(compiler);
            attrName = (String)args[1].evaluate(compiler);
        }

        // The name is trimmed, so surrounding spaces are ignored. A null element does not return
        // early; it passes null to toDate.
        return ArrayUtil.toDate(element != null ?
            element.getAttrValue(context, attrName.trim()) : null);
    }
}
