package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.FileUtil;
import com.syrenix.api.flexquery.BooleanExpression;

/** <pre>
        isURL(spec)
    </pre>
 */

public final class IsUrlFunction extends BooleanExpression {
  public IsUrlFunction() {
  }

  /** Static method for registrating 'isURL' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerIsUrl(FlexQueryRunner qr) {
    // Registered through the alias method, but with a single name.
    qr.bindAll(new IsUrlFunction(), new String[] { "isURL" }, null,
         new Class[] { TYPE_STRING}, new String[] { "spec" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    String spec = (String)arguments[0].evaluate(qc);
    // The URL test is FileUtil.isUrl, the same test makeRelativePath uses to pass URLs through
    // untouched.
    boolean isUrl = FileUtil.isUrl(spec);
    return isUrl ? Boolean.TRUE : Boolean.FALSE;
  }
}
