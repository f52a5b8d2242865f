/*
 * Exposes fileExists, which converts a path string to a file through the engine's file helper and
 * reports whether that file exists on disk.
 */
package com.syrenix.file;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.BooleanFunctionBase;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.engine.FileUtils;

import java.io.File;

/**
 * Function checking if file denoted by string actually exists.<br>
 * Type: boolean.<br>
 * Parameters: String.<br>
 * Signature: (fileExists(String):boolean).
 */
public final class FileExists
extends BooleanFunctionBase {

    /** Registers <code>fileExists(String):boolean</code> function. */
    public static void registerFileExists(FunctionRegistry freg) {
        FileExists func = new FileExists();

        freg.register(func, "fileExists", null,
            new Class[] {STRING_TYPE}, new String[] {"path"});
    }

    public Object evaluate(EvaluationContext ctx)
    throws SyrenixException {
        String path = (String) args[0].evaluate(ctx);
        // If the helper returns null for the string, the result is false instead of a failure;
        // otherwise File.exists decides, and it is true for directories too.
        File file = FileUtils.toFile( path);

        return file != null && file.exists() ? Boolean.TRUE : Boolean.FALSE;
    }
}
