/*
 * Query function that copies a resource, given by a source URI, into a destination directory. It
 * hands both strings to the global variable map's downloadResource and returns whatever that call
 * returns.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.generator.core.VariableMap;
import com.syrenix.api.flexquery.ExpressionNode;

/**
 * "copyFile" query function
 * 
 * <p>
 * Syntax:<br>
 * <code>copyFile(String srcURI, String dstDir)</code>
 */
public final class CopyFile extends ExpressionNode {
	public CopyFile() {
	}

	public static void registerCopyFile(FlexQueryRunner queryRunner) {
		// Both parameters are declared as STRING, which is what lets evaluate cast each result to
		// String.
		queryRunner.bind(new CopyFile(), "copyFile",
				TemplateConstants.gomContextClasses, new Class[] {
						STRING, STRING }, new String[] {
						"srcURI", "dstDir" });
	}

	public Object evaluate(ExecutionContext compiler)
			throws SyreNixException {
		GeneratorContextImpl context = (GeneratorContextImpl) compiler.getContext();
		String srcUri = (String) arguments[0]
				.evaluate(compiler);
		String dstDir = (String) arguments[1].evaluate(compiler);
		VariableMap globalVars = context.getGlobals();
		return context.getGlobals().downloadResource(srcUri, dstDir);
	}
}
