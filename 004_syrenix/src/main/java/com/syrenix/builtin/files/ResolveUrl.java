/*
 * Implements "resolveURL". The context string is parsed leniently into a URL, and the pathname is
 * resolved against it with FileUtils.resolveUrl. The text of the resolved URL is returned, or the
 * unchanged pathname when resolution yields no URL.
 */
package com.syrenix.builtin.files;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.FileUtils;

import java.net.URL;

public final class ResolveUrl extends StringQuery {
    public static void register(QueryFactory factory) {
        factory.defineDefault("resolveURL", new ArgSpec[] {FunctionArgs.PARAM_SPEC,
            new ArgSpec("context", STRING_CLASS)},
            null, new ResolveUrl());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String pathname = (String) args[0].evaluate(context);
        String contextPath = (String) args[1].evaluate(context);
        URL contextURL = FileUtils.parseUrlLenient(contextPath);
        URL resolved = FileUtils.resolveUrl(contextURL, pathname, false);
        // A null result from resolveUrl means the pathname is passed through exactly as given.
        return (resolved != null) ? resolved.toString() : pathname;
    }
}
