/*
 * Template query that deletes a directory and answers with a Boolean. With a false second argument
 * only the directory itself is removed, which java.io.File allows only when it is empty. Otherwise
 * deleteRecursively walks the tree under the progress indicator of the query context, checking it
 * for cancellation and updating it with a message per directory.
 */
package com.syrenix.scripting.system;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.BoolQuery;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.ProgressIndicator;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.ui.FileUtils;
import com.syrenix.ui.StringUtils;

import java.io.File;

/**
 * deleteDir(dir) and deleteDir(dir, all) implementation.
 */
public class DeleteDir extends BoolQuery {
    // registerDeleteDir(QueryFactory)
    //
    public static void registerDeleteDir(QueryFactory fc) {
        ArgSpec arg1 = new ArgSpec("dir", STRING_CLASS);
        fc.defineRows("deleteDir",
            new ArgSpec[][] { new ArgSpec[] { arg1 }, new ArgSpec[] { arg1, new ArgSpec("all", BOOLEAN_CLASS) } },
            TemplateConstants.gomContextClasses, new DeleteDir()
        );
    }

    // deleteRecursively(File, ProgressIndicator)
    //
    private boolean deleteRecursively(File dir, ProgressIndicator pi) {
        // The walk is depth-first: subdirectories are emptied and removed first, then the plain
        // files of this directory, then the directory itself, so each directory delete runs on a
        // directory that is by then empty. A failed delete does not stop the walk; it only turns
        // the result false.
        boolean result = true;
        File[] files = dir.listFiles();
        // listFiles gives null when the path cannot be listed, which counts as failure.
        if (files == null) {
            return false;
        }
        int lim = files.length;
        for (int i = 0; i < lim; i++) {
            // Cancellation aborts the whole walk with false, checked before each
            // entry.
            if (pi.isCancelled()) {
                return false;
            }
            File file = files[i];
            if (file.isDirectory()) {
                if (!deleteRecursively(file, pi)) {
                    result = false;
                }
            }
        }
        // The per-directory message is only set when the indicator is cancellable.
        if (pi.isCancellable()) {
            String msg = StringUtils.format("Deleting %1%", FileUtils.shortenPath(dir, pi.isCancelled()));
            pi.setMessage(msg);
        }
        for (int i = 0; i < lim; i++) {
            if (pi.isCancelled()) {
                return false;
            }
            File file = files[i];
            if (file.isFile()) {
                if (!file.delete()) {
                    result = false;
                }
            }
        }
        // This extra check catches a cancellation that arrives after the last file, so the
        // directory itself is then left in place.
        if (pi.isCancelled()) {
            return false;
        }
        if (!dir.delete()) {
            result = false;
        }
        return result;
    }

    // evaluate(ExecutionContext)
    //
    public Object evaluate(ExecutionContext ec) throws SyreNixException {
        String dirPath = ((String)args[0].evaluate(ec)).trim();
        boolean res = false;
        // A blank path, or one that is not an existing directory, gives false without touching the
        // disk.
        if (dirPath.length() > 0) {
            File dir = new File(FileUtils.toNativeSeparators(dirPath));
            if (dir.isDirectory()) {
                // With one argument, or with a true second argument, the recursive branch runs
                // instead.
                if (argCount > 1 && !evalBoolArg(ec, 1)) {
                    res = dir.delete();
                } else {
                    QueryContext qc = (QueryContext)ec.getContext();
                    ProgressIndicator pi = qc.getProgressIndicator();
                    // The message is saved so the display returns to its earlier text after the
                    // per-directory messages. It is not restored once the run is cancelled.
                    String saveMsg = pi.getMessage();
                    // recursive delete mode
                    res = deleteRecursively(dir, pi);
                    if (pi.isCancellable() && !pi.isCancelled()) {
                        pi.setMessage(saveMsg);
                    }
                }
            }
        }
        return (res ? Boolean.TRUE : Boolean.FALSE);
    }
}
