/*
 * Implements instanceOfClass(obj, className), leaving the type test entirely to the generator
 * context's isInstanceOf and turning its answer into a Boolean constant.
 */
package com.syrenix.scripting.system;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

public final class InstanceOfClassFunction extends BooleanFunctionBase {

	public static void register(FunctionRegistry registry)
	{
		registry.defineMethodWithDefault(new InstanceOfClassFunction(), "instanceOfClass", TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {OBJECT_TYPE, STRING_TYPE},
				new String[] {"obj", "className"});
	}

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		// Both arguments are evaluated and passed on as they are, so a null object or name reaches
		// isInstanceOf unchanged.
		boolean result = ((GeneratorContext)ctx.getContext()).isInstanceOf(arguments[0].evaluate(ctx), (String) arguments[1].evaluate(ctx));
		return result ? Boolean.TRUE : Boolean.FALSE;
	}
}
