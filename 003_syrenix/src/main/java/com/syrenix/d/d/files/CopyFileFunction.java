package com.syrenix.d.d.files;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

public final class CopyFileFunction extends KeyedFunctionBase {

	public static void register(FunctionRegistry registry)
	{
		registry.defineMethodWithDefault(new CopyFileFunction(), "copyFile", TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {STRING_TYPE, STRING_TYPE},
				new String[] {"srcURI", "dstDir"});
	}

	/**
	 * Both arguments go to the variable map's copyFile exactly as evaluated, without trimming, and
	 * whatever it returns is the function result.
	 */
	public Object evaluate(EvaluationContext ctx) throws SyrenixException {
		GeneratorContext genCtx = (GeneratorContext) ctx.getHost();
		String srcURI = (String) arguments[0].evaluate(ctx);
		String dstDir = (String) arguments[1].evaluate(ctx);
		return genCtx.getVariableMap().copyFile(srcURI, dstDir);
	}

}
