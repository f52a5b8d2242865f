/*
 * Implements deleteDir, which returns Boolean.TRUE only when the named directory was removed. With
 * all set to false it tries a single non-recursive delete; otherwise deleteRecursive removes the
 * tree bottom-up, reporting status to the generator's progress indicator and honouring its
 * cancellation.
 */
package com.syrenix.scripting.system;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.generator.GeneratorContext;
import com.syrenix.generator.TemplateConstants;
import com.syrenix.engine.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;

public class DeleteDirFunction extends BooleanFunctionBase {
	private static final String deleteDirName = "deleteDir";

	public static void register(FunctionRegistry registry)
	{
		DeleteDirFunction fn = new DeleteDirFunction();
		registry.defineMethodWithDefault(fn, deleteDirName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {STRING_TYPE}, new String[] {"dir"});

		registry.defineMethodWithDefault(fn, deleteDirName, TemplateConstants.GOM_CONTEXT_TYPES,
				new Class[] {STRING_TYPE, BOOLEAN_TYPE}, new String[] {"dir", "all"});
	}

	/**
	 * Removes subdirectories first, then this directory's files, then the directory itself; a
	 * failed delete marks the result false but the walk goes on, while cancellation returns false
	 * at once.
	 */
	private boolean deleteRecursive(File dir, ProgressIndicator progressMonitor) {
		boolean success = true;
		File[] children = dir.listFiles();
		// listFiles gives null when the path cannot be listed, and the directory is then left in
		// place.
		if (children == null)
			return false;
		int cnt = children.length;

		for (int i = 0; i < cnt; ++i) {
			if (progressMonitor.isCancelled())
				return false;
			File file = children[i];
			if (file.isDirectory() && !deleteRecursive(file, progressMonitor))
				success = false;
		}

		if (progressMonitor.isStatusEnabled())
			progressMonitor.setStatus(StringUtils.format("Deleting %1%",
					FileUtils.shortenPath(dir, progressMonitor.getPathBase())));

		for (int i = 0; i < cnt; ++i) {
			if (progressMonitor.isCancelled())
				return false;
			File file = children[i];
			if (file.isFile() && !file.delete()) {
				success = false;
			}
		}

		if (progressMonitor.isCancelled())
			return false;

		if (!dir.delete()) {
			success = false;
		}
		return success;
	}


	public Object evaluate(ExecutionContext ctx) throws SyreNixException {
		String dirName = ((String) arguments[0].evaluate(ctx)).trim();
		boolean success = false;
		// A blank name, or a path that is not an existing directory, returns FALSE without
		// touching anything.
		if (dirName.length() > 0) {
			File dir = new File(FileUtils.normalizeSeparators(dirName));
			if (dir.isDirectory()) {
				// With the all argument false, File.delete is used directly, and it succeeds only
				// on an empty directory.
				if (argumentCount > 1 && !evaluateBoolean(ctx, 1)) {
					success = dir.delete();
				}
				else {
					ProgressIndicator progressMonitor = ((GeneratorContext)ctx.getContext()).getProgressIndicator();
					String prevStatus = progressMonitor.getMessage();
					success = deleteRecursive(dir, progressMonitor);
					// The earlier message is put back only when status output is on and the run
					// was not cancelled.
					if (progressMonitor.isStatusEnabled() && !progressMonitor.isCancelled())
						progressMonitor.setMessage(prevStatus);
				}
			}
		}
		return (success ? Boolean.TRUE : Boolean.FALSE);
	}

}
