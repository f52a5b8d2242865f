/*
 * Registers a copyFiles query function with two signatures and, on evaluation, copies one
 * directory to another through the generator context's globals. Both path arguments are always
 * evaluated. The four-argument form adds a recursive flag and an array of subdirectory names to
 * skip, which is cleaned into a String[] or left null. The function returns whatever copyDirectory
 * returns.
 */
package com.syrenix.query.gom;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.generator.core.GeneratorContextImpl;
import com.syrenix.generator.core.TemplateConstants;
import com.syrenix.ui.StringUtils;

import java.util.Vector;
import com.syrenix.api.flexquery.ExpressionNode;

//-- copyFiles(srcDir, dstDir [, recursive, excludeSubdirs]) --

public final class CopyFilesFunction extends ExpressionNode {
    private static final String functionName = "copyFiles";

    public static void register(FlexQueryRunner runner) {
        // One instance serves both bindings, so evaluate tells the forms apart by argCount alone.
        CopyFilesFunction func = new CopyFilesFunction();
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            STRING, STRING
            }, new String[] { "srcDir", "dstDir"});
        runner.bind(func, functionName, TemplateConstants.gomContextClasses, new Class[] {
            STRING, STRING, BOOLEAN, ARRAY
            }, new String[] { "srcDir", "dstDir", "recursive", "excludeSubdirs"});
    }

    public Object evaluate(ExecutionContext compiler) throws com.syrenix.api.SyreNixException {
        GeneratorContextImpl context = (GeneratorContextImpl)compiler.getContext();
        String srcDir = (String)args[0].evaluate(compiler);
        String dstDir = (String)args[1].evaluate(compiler);

        // In the two-argument form, copying is non-recursive and no subdirectory is excluded.
        boolean recursive = false;
        String[] excludeDirs = null;

        // The only longer signature has four arguments, so args[3] exists whenever argCount > 2.
        if (argCount > 2) {
            recursive = evaluateBoolean(compiler, 2);

            // A null array is accepted and leaves excludeDirs null, as an empty one does.
            Object[] excludeSubdirs = (Object[])args[3].evaluate(compiler);
            if (excludeSubdirs != null && excludeSubdirs.length > 0) {
                // The input length is an upper bound on how many names are kept.
                Vector vect = new Vector(excludeSubdirs.length);
                String dir;
                for (int q = 0, qn = excludeSubdirs.length; q < qn; q++) {
                    // Names are trimmed, and null entries or whitespace-only names are dropped.
                    dir = excludeSubdirs[q] != null ? excludeSubdirs[q].toString().trim() : StringUtils.EMPTY;
                    if (dir.length() > 0)
                        vect.add(dir);
                }
                // If nothing remains, excludeDirs stays null rather than becoming an empty array.
                // For example, {" ", null} gives null.
                if (vect.size() > 0) {
                    excludeDirs = (String[])vect.toArray(new String[vect.size()]);
                }
            }
        }

        // Both paths go through unchanged.
        return context.getGlobals().copyDirectory(srcDir, dstDir, recursive, excludeDirs);
    }
}
