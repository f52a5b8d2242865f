/*
 * Implements the array form of findHyperTarget. evaluate reads the key array and resolves the key
 * matching option by name against RELATION_NAMES, using the value cached by bind when there is
 * one. It builds two parallel tables indexed by the same slot counter: plain keys go into keys,
 * non-empty nested key arrays into multi. noKey markers and empty nested arrays count as missing
 * and lower the number of keys still required. The collected keys go to one of two session
 * findTarget overloads, depending on whether any nested array was seen.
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
import com.syrenix.expr.QueryTypes;
import com.syrenix.render.GeneratorTarget;
import com.syrenix.render.KeyHolder;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Finds a hyper link target by an array of keys.
 * 1st parameter: array of keys (an item may itself be an array of keys)
 * 2nd parameter: key matching option
 * 3rd parameter: required key count
 */

public final class FindHyperTargetsQuery extends ParamQuery {

  public FindHyperTargetsQuery() {
    super(GOMHyperTarget.CLASS);
  }

  public static void register(final QueryFactory pool) {
    pool.defineRows("findHyperTarget",
      new ArgSpec[][] {
        { GomQueryNames.TARGET_KEYS_KEY },
        { GomQueryNames.TARGET_KEYS_KEY, GomQueryNames.KEY_MATCHING_KEY },
        { GomQueryNames.TARGET_KEYS_KEY, GomQueryNames.KEY_MATCHING_KEY, GomQueryNames.REQUIRED_KEY_COUNT_KEY } },
      TemplateConstants.gomContextClasses, new FindHyperTargetsQuery());
  }

// optimization
  private int cachedKeyMatching = -1;
  /**
   * Only the keyMatching argument is pre-evaluated; cachedKeyMatching stays -1 when it is not
   * applicable, which makes evaluate resolve the name on each call.
   */
  public FlexQuery bind(final ExecutionContext xCtx) throws FlexQueryException {
    if (argCount > 1) {
      FlexQuery param = args[1];
      if (param.isApplicable(xCtx)) {
        try {
          cachedKeyMatching = QueryTypes.indexOfValue("keyMatching",
            (String) param.evaluate(xCtx), com.syrenix.element.TemplateConstants.RELATION_NAMES);
        }
        catch (SyreNixException ex) {
          throw new FlexQueryException(ex, param.getDescriptor());
        }
      }
    }
    return this;
  }

  public Object evaluate(final ExecutionContext xCtx) throws SyreNixException {
    Object[] keys;
    int keyCount;
    Object[][] multi = null;
    int maxlen = 0;

//  Evaluate keys
    Object[] keyArr = (Object[]) args[0].evaluate(xCtx);
    if (keyArr == null) {
      return null;
    }
    int keyArrlen = keyArr.length;

    int keyMatching = 0;
    int requiredKeyCount = 0;
    if (argCount > 1) {
      keyMatching = cachedKeyMatching >= 0 ?
        cachedKeyMatching : QueryTypes.indexOfValue("keyMatching",
          (String) args[1].evaluate(xCtx), com.syrenix.element.TemplateConstants.RELATION_NAMES);
      // A required count is read only for keyMatching 2; values of zero or below become 1.
      if (argCount > 2 && keyMatching == 2) {
        requiredKeyCount = evalIntArg(xCtx, 2);
        if (requiredKeyCount <= 0)
          requiredKeyCount = 1;
      }
    }

    keys = new Object[keyArrlen];
    keyCount = 0;
    // Zero or an over-large count means all keys are required, e.g. 5 with 3 keys becomes 3.
    if (requiredKeyCount == 0 || requiredKeyCount > keyArrlen)
      requiredKeyCount = keyArrlen;
    int unused = requiredKeyCount;

    // Trace: with required 2 and [noKey, noKey, k3], unused drops to 1 then 0 and the loop breaks,
    // leaving keyCount 0 and a null result. With required 3 and [k1, noKey, k3], unused ends at 2
    // and keyCount at 2.
    for(int i = 0; i < keyArrlen; i++) {
      Object key = keyArr[i];
      if (key == null) {
        return null;
      }
      if (key != KeyHolder.noKey) {
        if (!(key instanceof Object[])) {
          keys[keyCount++] = key;
          continue;
        }
        else {
          Object[] _keys = (Object[]) key;
          int _len = _keys.length;
          if (_len > 0) {
            if (maxlen < _len)
              maxlen = _len;
            if (multi == null)
              multi = new Object[keyArrlen][];
            // Slot keyCount in multi is used instead of keys, so for each filled slot exactly one
            // of the two tables holds a value; maxlen tracks the longest nested array.
            multi[keyCount++] = _keys;
            continue;
          }
        }
      }
      // a missing key lowers the number of keys still required
      if (i >= requiredKeyCount)
        continue;
      if (--unused <= 0) {
        break;
      }
    }

//Get the target file and scroll reference
    GeneratorTarget target = null;

    if (keyCount > 0) {
      QueryContext gom = (QueryContext) xCtx.getContext();
      target = multi != null ?
        gom.getSession().findTarget(gom, keys, keyCount, multi,
          maxlen, keyMatching, unused) :
        gom.getSession().findTarget(gom, keys, keyCount, keyMatching, unused);
    }

    return target;
  }

}
