/*
 * Implements checkStockSectionOutput, which renders a stock section from the generator context and
 * returns the boolean that render reports. Registration is handed to
 * CallStockSectionQuery.registerWithName, and evaluate works from the argument queries rather than
 * from values evaluated in advance.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.generator.core.GOMElementImpl;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.StockSection;
import com.syrenix.api.flexquery.BooleanExpression;

//-- checkStockSectionOutput([element,] sectionId [, args])  : Boolean --

public final class CheckStockSectionOutputFunction extends BooleanExpression {
    public static void register(FlexQueryRunner runner) {
        CallStockSectionQuery.registerWithName(runner, "checkStockSectionOutput", new CheckStockSectionOutputFunction());
    }

    public Object evaluate(ExecutionContext compiler) throws com.syrenix.api.SyreNixException {
        GeneratorContextImpl context = (GeneratorContextImpl)compiler.getContext();

        int argIndex = 0;
        GOMElementImpl currentElement = null;
        // An optional leading element argument is recognised by its static result type; a null
        // element ends the call with false before the section is looked up.
        if (GOMElement.CLASS.isAssignableFrom(args[0].getResultType())) {
            currentElement = (GOMElementImpl)args[0].evaluate(compiler);
            if (currentElement == null)
                return Boolean.FALSE;
            argIndex++;
        }

        String sectionId = (String)args[argIndex++].evaluate(compiler);
        StockSection section = context.getStockSection(sectionId);
        Object[] sectionParams = null;
        // Any argument after the section id becomes the parameter array: an Object[] is passed as
        // it is, and any other value, null included, is wrapped in a one-element array.
        if (argIndex < argCount) {
            Object arg = args[argIndex].evaluate(compiler);
            if (arg instanceof Object[]) {
                sectionParams = (Object[])arg;
            }
            else {
                sectionParams = new Object[1];
                sectionParams[0] = arg;
            }
        }
        boolean checkResult = section.render(context, currentElement, sectionParams);
        // release follows render once its result has been taken.
        section.release();
        return checkResult ? Boolean.TRUE : Boolean.FALSE;
    }
}
