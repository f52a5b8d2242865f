/*
 * Exposes resolveURL, which turns the context string into a URL, resolves the spec against it
 * through the engine's file helper, and returns the result as text.
 */
package com.syrenix.file;

import com.syrenix.api.SyrenixException;
import com.syrenix.api.flexquery.EvaluationContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.engine.FileUtils;

import java.net.URL;

/**
 * Function producing URL by resolving relative reference <code>spec</code> against
 * context reference.<br>
 * Type: String.<br>
 * Parameters: String,String.<br>
 * Signature: (resolveURL(String,String):String).
 */
public final class ResolveUrl
extends KeyedFunctionBase {

    /** Registers <code>resolveURL(String,String)</code> function. */
    public static void registerResolveUrl(FunctionRegistry freg) {
        ResolveUrl func = new ResolveUrl();
        freg.register(func, "resolveURL", null,
            new Class[] {STRING_TYPE, STRING_TYPE},
            new String[] {"spec", "context"});
    }

    public Object evaluate(EvaluationContext ctx)
    throws SyrenixException {
        String spec = ( String) args[0].evaluate( ctx);
        URL context = FileUtils.toUrl(( String) args[1].evaluate(ctx));
        // When resolution gives null, the original spec is returned unchanged, so a string that
        // cannot be resolved passes through. The false flag is passed as is to
        // FileUtils.resolveUrl.
        URL u = FileUtils.resolveUrl(context, spec, false);
        return u != null ? u.toString() : spec;
    }
}
