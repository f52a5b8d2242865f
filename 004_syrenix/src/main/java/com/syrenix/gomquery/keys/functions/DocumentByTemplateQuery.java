/*
 * Implements the documentByTemplate query function, which walks a ';'-separated list of template
 * names in order and asks the current session for each one's source file, stopping at the first
 * hit. The result is that file's path with '/' separators, or an empty string when no name
 * matches.
 */
package com.syrenix.gomquery.keys.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.render.QueryContext;
import com.syrenix.render.SourceFile;
import com.syrenix.render.TemplateConstants;
import com.syrenix.ui.StringUtils;

import java.io.File;
import java.util.Enumeration;

/**
 * Param: a ';'-separated list of template names.
 * Returns the path of the first document found, or an empty string.
 */

public final class DocumentByTemplateQuery extends StringQuery {

  public DocumentByTemplateQuery() {
  }

  public static void register(final QueryFactory pool) {
    pool.defineDefault("documentByTemplate",
      new ArgSpec[] { new ArgSpec("templateNames", STRING_CLASS) },
      TemplateConstants.gomContextClasses, new DocumentByTemplateQuery());
  }

  public Object evaluate(final ExecutionContext xCtx) throws SyreNixException {
    QueryContext gom = (QueryContext) xCtx.getContext();
// Evaluate names
    String names = (String) args[0].evaluate(xCtx);
// Search for source file
    String path = null;
    // Names are split on ';' and trimmed; a later name is looked up only when every earlier one
    // has no source file.
    Enumeration e = StringUtils.splitOnCharTrimmed(names, ';').elements();
    while (e.hasMoreElements()) {
      String name = (String)e.nextElement();
      SourceFile f = gom.getSession().getSourceFile(name);
      if (f != null) {
        path = f.file.getPath();
        break;
      }
    }
    // On Windows a path like a\b\t.xml comes back as a/b/t.xml; on platforms that already use '/',
    // the replace changes nothing.
    return path != null ? path.replace(File.separatorChar, '/') : StringUtils.EMPTY;
  }

}
