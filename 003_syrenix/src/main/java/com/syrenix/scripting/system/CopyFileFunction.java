/*
 * Implements the template function copyFile, which takes a source URI and a destination directory,
 * both strings. Evaluation passes the pair to the generator globals' resolveFilePath and returns
 * its result.
 */
package com.syrenix.scripting.system;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;

public final class CopyFileFunction extends KeyedFunctionBase {

	public static void register(FunctionRegistry registry)
	{
		// A single instance serves every call; it is registered under the GOM context types with
		// one fixed two-string signature.
		registry.defineMethodWithDefault(new CopyFileFunction(), "copyFile", TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {STRING_TYPE, STRING_TYPE},
				new String[] {"srcURI", "dstDir"});
	}

	/**
	 * Both arguments go to the globals' resolveFilePath exactly as evaluated, without trimming, and
	 * whatever it returns is the function result.
	 */
	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		GeneratorContext genCtx = (GeneratorContext) ctx.getContext();
		// The cast throws ClassCastException if an argument yields a non-String; a null value
		// passes through unchanged.
		String srcURI = (String) arguments[0].evaluate(ctx);
		String dstDir = (String) arguments[1].evaluate(ctx);
		return genCtx.getGlobals().resolveFilePath(srcURI, dstDir);
	}

}
