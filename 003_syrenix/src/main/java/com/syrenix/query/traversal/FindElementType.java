/*
 * Implements a template query function that returns the element type registered under a global
 * name, looked up in the generator context's DSM context.
 */
package com.syrenix.query.traversal;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionBase;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.GOMElementType;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

/**
 * CONTEXT FUNCTION: findElementType(name) -> GOMElementType
 */
public final class FindElementType extends FunctionBase
{
    public FindElementType()
    {
        super(GOMElementType.CLASS);
    }

    public static void register(FunctionRegistry reg)
    {
        reg.defineMethodWithDefault(new FindElementType(), "findElementType", TemplateConstants.GOM_CONTEXT_TYPES, new Class[] { STRING_TYPE }, new String[] { "name" });
    }

    public Object evaluate(ExecutionContext context) throws com.syrenix.api.SyreNixException
    {
        GeneratorContext gctx = (GeneratorContext) context.getContext();
        String name = (String) arguments[0].evaluate(context);
        // The evaluated name is passed through with no null check here, so a null name goes
        // straight to getTypeByGlobalName.
        return gctx.getDSMContext().getTypeByGlobalName(name);
    }
}
