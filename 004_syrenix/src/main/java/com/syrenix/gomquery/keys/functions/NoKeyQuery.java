/*
 * Registers NoKey, a parameterless function returning the shared KeyHolder.noKey marker, which the
 * hyper target functions compare by identity and skip as a missing key.
 */
package com.syrenix.gomquery.keys.functions;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.render.KeyHolder;
import com.syrenix.render.TemplateConstants;

/**
 * Function returning the no-key marker.
 */

public final class NoKeyQuery extends ParamQuery {

  public static void register(final QueryFactory pool) {
    pool.defineDefault("NoKey", (ArgSpec[]) null, TemplateConstants.gomContextClasses, new NoKeyQuery());
  }

  /**
   * Reports itself applicable in every context, since the result does not depend on the context.
   */
  public boolean isApplicable(ExecutionContext xCtx) {
    return true; // query context is not used
  }

  public Object evaluate(ExecutionContext xCtx) {
    return KeyHolder.noKey;
  }

}
