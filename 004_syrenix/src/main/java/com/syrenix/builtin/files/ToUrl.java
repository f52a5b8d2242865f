/*
 * Implements "toURL", which converts a trimmed local path to URL form. Absolute paths become file
 * URLs via File.toURL, and relative ones only get forward slashes. Empty strings, and strings
 * FileUtils.isUrl already accepts, are returned trimmed but otherwise unchanged.
 */
package com.syrenix.builtin.files;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.FileUtils;

import java.io.File;
import java.net.MalformedURLException;

public final class ToUrl extends StringQuery {
    public static void register(QueryFactory factory) {
        factory.defineDefault("toURL", new ArgSpec[] {FunctionArgs.PARAM_SPEC},
            null, new ToUrl());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        // Trimming comes first, so a blank input yields the empty string and skips conversion.
        String path = ((String) args[0].evaluate(context)).trim();
        if (path.length() > 0 && !FileUtils.isUrl(path)) { // a local file?
            // Forward slashes are first mapped to the native separator so that File.isAbsolute
            // judges the path the way the platform does, as with "C:/x" on Windows.
            File file = new File(path.replace('/', File.separatorChar));
            if (file.isAbsolute()) {
                try {
                    path = file.toURL().toString(); // to URL
                }
                catch (MalformedURLException e) { // leave the path unchanged
                }
            }
            else {
                // Relative paths stay relative and only their separators change; for example,
                // "a\b" becomes "a/b" where the separator is a backslash.
                path = path.replace(File.separatorChar, '/');
            }
        }
        return path;
    }
}
