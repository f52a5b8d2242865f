/*
 * Registers a one-argument query "fileExists" that turns a path string into a File through
 * FileUtils.pathToFile and reports whether that file exists, returning the shared Boolean
 * constants.
 */
package com.syrenix.builtin.files;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.ui.FileUtils;

import java.io.File;

/** Checks if a file exists. */
public final class FileExists extends BoolQuery {

    /**
     * Binds the name to a single shared instance that takes one string argument named path.
     */
    public static void register(QueryFactory factory) {
        factory.defineDefault("fileExists", new ArgSpec[] {
            new ArgSpec("path", STRING_CLASS)}, null, new FileExists());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        File f = FileUtils.pathToFile((String) args[0].evaluate(context));
        // A null result from pathToFile counts as a missing file, so the query yields FALSE
        // instead of failing.
        return (f != null && f.exists()) ? Boolean.TRUE : Boolean.FALSE;
    }
}
