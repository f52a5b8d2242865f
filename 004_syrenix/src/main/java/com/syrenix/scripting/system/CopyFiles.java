/*
 * Template query that copies the files of a source directory to a destination directory through
 * the session of the query context, returning the integer the session produces. The short form
 * copies non-recursively with no exclusions. The long form adds a recursion flag and an exclusion
 * list, which is cleaned before the call.
 */
package com.syrenix.scripting.system;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.IntegerQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.ui.StringUtils;

import java.util.Vector;

/**
 * copyFiles(srcDir, dstDir) and copyFiles(srcDir, dstDir, recursive, excludeSubdirs) implementation.
 */
public final class CopyFiles extends IntegerQuery {
    public static void registerCopyFiles(QueryFactory fc) {
        ArgSpec arg1 = new ArgSpec("srcDir", STRING_CLASS);
        ArgSpec arg2 = new ArgSpec("dstDir", STRING_CLASS);
        fc.defineRows("copyFiles",
            new ArgSpec[][] {
                new ArgSpec[] { arg1, arg2 },
                new ArgSpec[] { arg1, arg2, new ArgSpec("recursive", BOOLEAN_CLASS),
                    new ArgSpec("excludeSubdirs", OBJECT_ARRAY_CLASS) }
            }, TemplateConstants.gomContextClasses, new CopyFiles()
        );
    }

    public Object evaluate(ExecutionContext ec) throws SyreNixException {
        QueryContext ctx = (QueryContext)ec.getContext();
        final String srcDir = (String)args[0].evaluate(ec);
        final String dstDir = (String)args[1].evaluate(ec);

        boolean recursive = false;
        String[] excludeSubdirs = null;

        // Only the two-argument and four-argument rows are registered, so any count above 2 means
        // args[3] exists.
        if (argCount > 2) {
            recursive = evalBoolArg(ec, 2);
            final Object[] prefixes = (Object[])args[3].evaluate(ec);
            // Entries are trimmed and blank or null ones are dropped, e.g. {"a", " ", null, " b "}
            // becomes {"a", "b"}; if nothing remains, excludeSubdirs stays null rather than
            // becoming an empty array.
            if (prefixes != null && prefixes.length > 0) {
                Vector pxv = new Vector(prefixes.length);
                for (int i = 0; i < prefixes.length; i++) {
                    Object prefix = prefixes[i];
                    String p = (prefix != null ? prefix.toString().trim() : StringUtils.EMPTY);
                    if (p.length() > 0) {
                        pxv.add(p);
                    }
                }
                if (!pxv.isEmpty()) {
                    excludeSubdirs = (String[])pxv.toArray(new String[pxv.size()]);
                }
            }
        }

        return ctx.getSession().copyFiles(srcDir, dstDir, recursive, excludeSubdirs);
    }
}
