package com.syrenix.file;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.engine.FileUtils;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Function making the specified pathname relative to the specified
 * <code>contextDir</code>.<br>
 * Type: String.<br>
 * Parameters: String,String[,boolean].<br>
 * Signature: ({@link #MAKE_RELATIVE_PATH_NAME}(String,String,boolean):String)
 * or ({@link #MAKE_RELATIVE_PATH_NAME}(String,String):String).
 */
public final class MakeRelativePath
extends KeyedFunctionBase {
    /** Name of the <code>makeRelativePath()</code> function:
        "makeRelativePath". */
    private final static String MAKE_RELATIVE_PATH_NAME = "makeRelativePath";

    /** Registers <code>makeRelativePath(String,String):String</code> and
        <code>makeRelativePath(String,String,boolean):String</code> function. */
    public static void registerMakeRelativePath(FunctionRegistry freg) {
        MakeRelativePath func = new MakeRelativePath();

        freg.register(func, MAKE_RELATIVE_PATH_NAME, null,
            new Class[] {STRING_TYPE, STRING_TYPE},
            new String[] {"pathname", "contextDir"});

        freg.register(func, MAKE_RELATIVE_PATH_NAME, null,
            new Class[] {STRING_TYPE, STRING_TYPE, BOOLEAN_TYPE},
            new String[] {"pathname", "contextDir", "asURL"});
    }

    /**
     * A URL is returned unchanged; only a plain pathname is made relative to contextDir.
     */
    public Object evaluate(EvaluationContext ctx)
    throws SyrenixException {
        String pathname = (String) args[0].evaluate(ctx);
        if (!FileUtils.isUrl(pathname)) {

            // make pathname relative

            String contextDir = FileUtils.normalizeSeparators((String) args[1].evaluate(ctx));
            // Both paths get the same separator normalization, so they are compared in one form.
            pathname = FileUtils.normalizeSeparators(pathname);
            pathname = FileUtils.relativePath(contextDir, pathname);

            // asURL is read only in the three-argument form. Without it, the result is whatever
            // relativePath returns.
            if (argCount > 2 && argBoolean(ctx, 2)) {
                File file = new File(pathname);
                // A path that stays absolute becomes a file URL. A relative one is kept relative,
                // but written with '/' so it can serve as a relative URL reference.
                if (file.isAbsolute()) {
                    // absolute path: convert to file URL.
                    try {
                        pathname = file.toURL().toString();
                    } catch (MalformedURLException e) {
                        // cannot create URL, leave pathname as it is.
                    }
                }
                else {
                    pathname = pathname.replace(File.separatorChar, '/');
                }
            }
        }
        return pathname;
    }
}
