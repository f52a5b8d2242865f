/*
 * Implements hasAttr, a Boolean test of whether an element, or the context's current node when
 * only a name is given, has the named attribute. The argument count, one or two, shows which form
 * was bound.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.BooleanExpression;

//-- hasAttr([element,] attrName)
//      > true | false --

public final class HasAttrFunction extends BooleanExpression {
    private static final String functionName = "hasAttr";

    public static void register(FlexQueryRunner runner) {
        HasAttrFunction func = new HasAttrFunction();
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            STRING
            }, new String[] {"attrName"});
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            GOMElement.CLASS, STRING
            }, new String[] { "element", "attrName" });
    }

    public Object evaluate(ExecutionContext compiler) throws com.syrenix.api.SyreNixException {
        GOMElementImpl element;
        String attrName;

        if (argCount == 1) {
            GeneratorContextImpl context = (GeneratorContextImpl)compiler.getContext();
            element = context.getCurrentNode();
            attrName = (String)args[0].evaluate(compiler);
        }
        else {
            element = (GOMElementImpl)args[0].evaluate(compiler);
            attrName = (String)args[1].evaluate(compiler);
        }

        // The name is trimmed before lookup, so " name " and "name" test the same attribute. A
        // null element yields false, and null is passed as the type argument of hasAttrOfType.
        return element == null || !element.hasAttrOfType(attrName.trim(), null) ?
            Boolean.FALSE : Boolean.TRUE;
    }
}
