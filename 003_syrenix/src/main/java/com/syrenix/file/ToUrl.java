package com.syrenix.file;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.engine.FileUtils;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Function converting the specified <code>pathname</code> to a file URL
 * unless it already is a URL.
 * Type: String.<br>
 * Parameters: String.<br>
 * Signature: (toURL(String):String).
 */
public final class ToUrl
extends KeyedFunctionBase {

    /** Registers <code>toURL(String):String</code> function. */
    public static void registerToUrl(FunctionRegistry freg) {
        ToUrl func = new ToUrl();
        freg.register(func, "toURL", null, new Class[] {STRING_TYPE}, new String[] {"spec"});
    }

    public Object evaluate(EvaluationContext ctx)
    throws SyrenixException {
        // Surrounding whitespace is dropped first, so the result is trimmed even when it is
        // already a URL.
        String spec = ((String) args[0].evaluate(ctx)).trim();

        // An empty string is returned empty and is not converted. Forward slashes are mapped to
        // the platform separator before the File is built.
        if (spec.length() > 0 && !FileUtils.isUrl( spec)) {
            // it is not a proper URL.
            File file = new File( spec.replace( '/', File.separatorChar));
            try {
                spec = file.toURL().toString();
            } catch (MalformedURLException e) {
                // cannot create URL, leave pathname as it is.
            }
        }
        return spec;
    }
}
