/*
 * Template query that copies one file, given by a source URI, into a destination directory. It
 * delegates to the session of the current query context and returns the string that the session's
 * copyFile gives back.
 */
package com.syrenix.scripting.system;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;

/**
 * copyFile(srcURI, dstDir) implementation.
 */
public final class CopyFile extends StringQuery {
    public static void registerCopyFile(QueryFactory fc) {
        fc.defineDefault("copyFile",
            new ArgSpec[] { new ArgSpec("srcURI", STRING_CLASS), new ArgSpec("dstDir", STRING_CLASS) },
            TemplateConstants.gomContextClasses, new CopyFile()
        );
    }

    public Object evaluate(ExecutionContext ec) throws SyreNixException {
        QueryContext ctx = (QueryContext)ec.getContext();
        final String srcURI = (String)args[0].evaluate(ec);
        final String dstDir = (String)args[1].evaluate(ec);
        // Both arguments are passed on unchecked, so a null or empty path reaches the session as
        // it is.
        return ctx.getSession().copyFile(srcURI, dstDir);
    }
}
