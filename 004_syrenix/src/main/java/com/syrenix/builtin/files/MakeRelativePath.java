/*
 * Implements "makeRelativePath", which rewrites a local path relative to a context directory and
 * can optionally give the result in URL form. Input that FileUtils.isUrl classifies as a URL is
 * returned untouched. Both paths go through toNativeSeparators before FileUtils.relativePath
 * compares them. The optional third boolean then decides whether an absolute result becomes a file
 * URL or a relative one gets forward slashes.
 */
package com.syrenix.builtin.files;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.ui.FileUtils;

import java.io.File;
import java.net.MalformedURLException;

public final class MakeRelativePath extends StringQuery {
    /**
     * The pathname and contextDir specs are shared by both rows, so the two- and three-argument
     * forms differ only in the trailing asURL flag.
     */
    public static void register(QueryFactory factory) {
        ArgSpec pathSpec = new ArgSpec("pathname", STRING_CLASS);
        ArgSpec dirSpec = new ArgSpec("contextDir", STRING_CLASS);
        ArgSpec urlSpec = new ArgSpec("asURL", BOOLEAN_CLASS);
        ArgSpec[] argSpecs1 = new ArgSpec[] {pathSpec, dirSpec};
        ArgSpec[] argSpecs2 = new ArgSpec[] {pathSpec, dirSpec, urlSpec};

        factory.defineRows("makeRelativePath", new ArgSpec[][] {
            argSpecs1, argSpecs2}, null, new MakeRelativePath());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String pathname = (String) args[0].evaluate(context);
        if (!FileUtils.isUrl(pathname)) { // a local path
            String relPath = FileUtils.relativePath(
                FileUtils.toNativeSeparators((String) args[1].evaluate(context)),
                FileUtils.toNativeSeparators(pathname));

            // argCount is checked first so that the asURL argument is evaluated only for the
            // three-argument row.
            if (argCount > 2 && evalBoolArg(context, 2)) { // as a URL
                File file = new File(relPath);
                // An absolute result from relativePath is converted to a file URL through
                // File.toURL.
                if (file.isAbsolute()) {
                    try {
                        relPath = file.toURL().toString(); // to URL
                    }
                    catch (MalformedURLException e) { // leave the path unchanged
                    }
                }
                else { // convert to URL path
                    // A relative path only needs its native separators swapped; for example, on
                    // Windows "sub\a.txt" becomes "sub/a.txt".
                    relPath = relPath.replace(File.separatorChar, '/');
                }
            }

            return relPath;
        }
        else { // as is
            return pathname;
        }
    }
}
