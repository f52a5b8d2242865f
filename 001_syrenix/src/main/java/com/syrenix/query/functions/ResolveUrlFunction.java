package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.FileUtil;

import java.net.URL;
import com.syrenix.api.flexquery.StringExpression;

/** <pre>
        resolveURL(spec, contextURI)
    </pre>
 */

public final class ResolveUrlFunction extends StringExpression {
  public ResolveUrlFunction() {
  }

  /** Static method for registrating 'resolveURL' flex function
    * with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerResolveUrl(FlexQueryRunner qr) {
    qr.bind(new ResolveUrlFunction(), "resolveURL", null,
         new Class[] { TYPE_STRING, TYPE_STRING },
         new String[] { "spec", "contextURI" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    String spec = (String)arguments[0].evaluate(qc);
    String contextURI = (String)arguments[1].evaluate(qc);

    // When resolving gives null, spec is returned exactly as given. Either way the result is a
    // string.
    URL url = FileUtil.resolveUrl(FileUtil.toUrl(contextURI), spec);
    if (url != null)
      spec = url.toString();

    return spec;
  }
}
