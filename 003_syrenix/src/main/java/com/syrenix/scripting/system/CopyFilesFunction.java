/*
 * Implements copyFiles, which gathers a source and a destination directory, plus an optional
 * recursion flag and exclusion list, and hands them to compareFiles on the generator's global
 * variable map, returning whatever that call returns.
 */
package com.syrenix.scripting.system;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.ObjectFunctionBase;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.ui.StringUtils;

import java.util.Vector;

public final class CopyFilesFunction extends ObjectFunctionBase {
	private static final String copyFilesName = "copyFiles";

	public static void register(FunctionRegistry registry)
	{
		CopyFilesFunction fn = new CopyFilesFunction();
		registry.defineMethodWithDefault(fn, copyFilesName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {STRING_TYPE, STRING_TYPE},
				new String[] {"srcDir", "dstDir"});

		registry.defineMethodWithDefault(fn, copyFilesName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {STRING_TYPE, STRING_TYPE, BOOLEAN_TYPE, OBJECT_ARRAY_TYPE},
				new String[] {"srcDir", "dstDir", "recursive", "excludeSubdirs"});
	}	

	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		GeneratorContext genCtx = (GeneratorContext) ctx.getContext();
		String srcDir = (String) arguments[0].evaluate(ctx);
		String dstDir = (String) arguments[1].evaluate(ctx);
		boolean recursive = false;
		String[] excludeSubdirs = null;

		// Only the four-argument form has more than two arguments, so recursive and excludeSubdirs
		// are either both read here or both left at their defaults.
		if (argumentCount > 2) {
			recursive = evaluateBoolean(ctx, 2);
			Object[] subdirs = (Object[]) arguments[3].evaluate(ctx);
			if (subdirs != null && subdirs.length > 0) {
				Vector v = new Vector(subdirs.length);
				for(int i = 0; i < subdirs.length; ++i) {
					Object dir = subdirs[i];
					// Each entry is turned into text with toString and trimmed; null and blank
					// entries are dropped, e.g. {" gen ", null, ""} leaves {"gen"}.
					String item = (dir != null) ? dir.toString().trim() : StringUtils.EMPTY;
					if (item.length() > 0)
						v.add(item);
				}
				// When nothing survives the filtering, excludeSubdirs stays null rather than
				// becoming an empty array.
				if (v.size() > 0)
					excludeSubdirs = (String[]) v.toArray(new String[v.size()]);
			}
		}
		return genCtx.getGlobals().compareFiles(srcDir, dstDir, recursive, excludeSubdirs);
	}

}
