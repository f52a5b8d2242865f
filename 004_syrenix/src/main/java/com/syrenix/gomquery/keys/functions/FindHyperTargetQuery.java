/*
 * Implements the one-key form of findHyperTarget: it evaluates the target key, wraps it in a
 * one-element array and asks the session for the matching target. bind can evaluate the key ahead
 * of time and cache it, so evaluate then skips re-evaluating the argument.
 */
package com.syrenix.gomquery.keys.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMHyperTarget;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Returns a hyper link target found by a single key.
 * A null key makes the result null.
 */

public final class FindHyperTargetQuery extends ParamQuery {

  public FindHyperTargetQuery() {
    super(GOMHyperTarget.CLASS);
  }

  public static void register(final QueryFactory pool) {
    pool.defineDefault("findHyperTarget",
      new ArgSpec[] { GomQueryNames.TARGET_KEY },
      TemplateConstants.gomContextClasses, new FindHyperTargetQuery());
  }

  // optimization

  private Object[] cachedValues = null;

  /**
   * The key is cached only when the argument is applicable to this context and evaluates to
   * non-null; otherwise the cache is cleared and evaluate computes the key on each call.
   */
  public FlexQuery bind(final ExecutionContext xCtx) throws FlexQueryException {
    FlexQuery param = args[0];
    if (param.isApplicable(xCtx)) {
      try {
        Object key = param.evaluate(xCtx);
        cachedValues = (key != null) ? new Object[] { key } : null;
      }
      catch (SyreNixException ex) {
        throw new FlexQueryException(ex, param.getDescriptor());
      }
    }
    else
      cachedValues = null;
    return this;
  }

  public final Object evaluate(final ExecutionContext xCtx) throws SyreNixException {
    Object[] keys;

//Evaluate keys
    if (cachedValues != null) {
      keys = cachedValues;
    }
    else {
      Object param = args[0].evaluate(xCtx);
      if (param == null) {
        return null;
      }
      keys = new Object[]{ param };
    }
//Get the target
    QueryContext gom = (QueryContext) xCtx.getContext();
    // Passes one key with keyMatching 0 and a required key count of 1, the same positions that the
    // multi-key functions fill with their keyMatching and remaining count.
    return gom.getSession().findTarget(gom, keys, 1, 0, 1);
  }

}
