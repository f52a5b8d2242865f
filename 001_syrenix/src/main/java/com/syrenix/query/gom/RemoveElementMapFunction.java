/*
 * Implements the removeElementMap query function. The single id argument is evaluated as any
 * object and passed to the generator context's removeElementMap, and that call's boolean becomes
 * the result.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.api.flexquery.BooleanExpression;

//-- removeElementMap(elementMapId)
//      > Boolean --

public final class RemoveElementMapFunction extends BooleanExpression {
    /**
     * One instance is bound under a single one-argument OBJECT signature, so argCount is always
     * one in evaluate.
     */
    public static void register(FlexQueryRunner runner) {
        runner.bind(new RemoveElementMapFunction(), "removeElementMap",
            TemplateConstants.gomContextClasses, new Class[] {
            OBJECT
            }, new String[] {
            "elementMapId"});
    }

    public Object evaluate(ExecutionContext compiler) throws com.syrenix.api.SyreNixException {
        GeneratorContextImpl context = (GeneratorContextImpl)compiler.getContext();
        Object elementMapId = args[0].evaluate(compiler);
        // The Boolean result is whatever removeElementMap reports for this id.
        return context.removeElementMap(elementMapId) ? Boolean.TRUE : Boolean.FALSE;
    }
}
