package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.FileUtil;

import java.io.File;
import com.syrenix.api.flexquery.StringExpression;

/** <pre>
        makeRelativePath(pathname, contextDir)
    </pre>
 */

public final class MakeRelativePathFunction extends StringExpression {
  public MakeRelativePathFunction() {
  }

  /** Static method for registrating 'makeRelativePath' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerMakeRelativePath(FlexQueryRunner qr) {
    qr.bind(new MakeRelativePathFunction(), "makeRelativePath", null,
         new Class[] { TYPE_STRING, TYPE_STRING },
         new String[] { "pathname", "contextDir" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    String pathname = (String)arguments[0].evaluate(qc);
    // URL pathnames are returned unchanged, and contextDir is then never evaluated.
    if (FileUtil.isUrl(pathname))
    {
      // Relative path cannot be calculated for URL references.
      return pathname;
    }
    else
    {
      String contextDir = (String)arguments[1].evaluate(qc);
      // Separators in both paths are normalized before the relative path is computed. In the
      // result, File.separatorChar is replaced by '/'.
      String path = FileUtil.relativePath(
                               FileUtil.normalizeSeparators(contextDir),
                               FileUtil.normalizeSeparators(pathname));
      // Convert path separators for relative paths only.
      return path.replace(File.separatorChar, '/');
    }
  }
}
