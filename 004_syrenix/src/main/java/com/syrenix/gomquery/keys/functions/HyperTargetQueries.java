/*
 * Implements the single-key and key-array forms of hyperTargetExists and documentByHyperTarget.
 * evaluate turns the first argument into a keys table, plus a multi table for nested arrays that
 * shares the same slot counter. It chooses the matching mode from an optional second argument,
 * given either as a keyMatching name or as the strict Boolean. Unlike the list and array forms
 * elsewhere in this package, the required key count is not a parameter; it is derived from the
 * mode and the number of usable keys.
 */
package com.syrenix.gomquery.keys.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.expr.QueryTypes;
import com.syrenix.render.GeneratorTarget;
import com.syrenix.render.KeyHolder;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.StringUtils;

import java.io.File;

/**
 * Functions "hyperTargetExists" and "documentByHyperTarget",
 * which find a hyper link target by keys.
 * The first parameter is a single key or an array of keys
 * (an array item may itself be an array of keys).
 * A null key in the array makes the result null,
 * noKeys in the array are ignored, if all keys are noKeys, null is returned
 */
public class HyperTargetQueries extends ParamQuery {

  public static void register(final QueryFactory qf) {
    // Rows: one key, a key array, a key array with a matching name, or a key array with the strict
    // flag.
    ArgSpec[][] paramSpecs = {
      { GomQueryNames.TARGET_KEY },
      { GomQueryNames.TARGET_KEYS_KEY },
      { GomQueryNames.TARGET_KEYS_KEY, GomQueryNames.KEY_MATCHING_KEY },
      { GomQueryNames.TARGET_KEYS_KEY, GomQueryNames.STRICT_KEY } };

    qf.defineRowsAt("hyperTargetExists",
      paramSpecs, 2, TemplateConstants.gomContextClasses, new HyperTargetQueries(BOOLEAN_CLASS) {
        public final Object evaluate(final ExecutionContext xCtx) throws SyreNixException {
          Object res = super.evaluate(xCtx);
          return res != null ? Boolean.TRUE : Boolean.FALSE;
        }
      });

    qf.defineRowsAt("documentByHyperTarget",
      paramSpecs, 2, TemplateConstants.gomContextClasses, new HyperTargetQueries(STRING_CLASS) {
        public final Object evaluate(final ExecutionContext xCtx) throws SyreNixException {
          GeneratorTarget target = (GeneratorTarget) super.evaluate(xCtx);
          String path = target != null ? target.file.file.getPath() : null;
          return path != null ? path.replace(File.separatorChar, '/') : StringUtils.EMPTY;
        }
      });

  }

  public HyperTargetQueries(final Class _outClass) {
    super(_outClass);
  }

  public Object evaluate(final ExecutionContext xCtx) throws SyreNixException {
    Object[][] multi = null;
    int maxlen = 0;

    Object param = args[0].evaluate(xCtx);
    int keyCount;
    Object[] keys;
    int multiKeyMatching;
    int requiredKeyCount;

    if (param instanceof Object[]) {
      Object[] values = (Object[]) param;
      int len = values.length;
      keys = new Object[len];
      keyCount = 0;
      for (int i = 0; i < len; i++) {
        Object obj = values[i];
        if (obj == null) {
          return null;
        }
        // noKeys and empty nested arrays are skipped without changing any count, so [noKey, k2]
        // yields keyCount 1, and an all-noKey array yields keyCount 0 and a null result.
        if (obj != KeyHolder.noKey) {
          if (obj instanceof Object[]) {
            Object[] _keys = (Object[]) obj;
            int _len = _keys.length;
            if (_len > 0) {
              if (maxlen < _len)
                maxlen = _len;
              if (multi == null)
                multi = new Object[len][];
              multi[keyCount++] = _keys;
            }
          }
          else {
            keys[keyCount++] = obj;
          }
        }

      }

      if (argCount > 1) {
        Object keyMatchingObj = args[1].evaluate(xCtx);
        // A non-String second argument is taken as the strict Boolean: true maps to mode 1, false
        // to mode 0.
        if (keyMatchingObj instanceof String) {
          multiKeyMatching = QueryTypes.indexOfValue("keyMatching",
            (String) keyMatchingObj, com.syrenix.element.TemplateConstants.RELATION_NAMES);
        }
        else {
          multiKeyMatching = ((Boolean) args[1].evaluate(xCtx)).booleanValue() ? 1 : 0;
        }
        // Mode 2 needs only one matching key; other modes require every collected key, e.g. three
        // keys in mode 1 give a required count of 3.
        requiredKeyCount = multiKeyMatching != 2 ? keyCount : 1;
      }
      else {
        multiKeyMatching = 0;
        requiredKeyCount = keyCount;
      }

    }
    else {
      // A non-array argument is used as the only key, with mode 0 and one required key.
      keys = new Object[] { param };
      requiredKeyCount = 1;
      keyCount = 1;
      multiKeyMatching = 0;
    }

    GeneratorTarget target = null;

    if (keyCount > 0) {
      QueryContext gom = (QueryContext) xCtx.getContext();
      target = multi != null ?
        gom.getSession().findTarget(gom, keys, keyCount, multi, maxlen, multiKeyMatching, requiredKeyCount) :
        gom.getSession().findTarget(gom, keys, keyCount, multiKeyMatching, requiredKeyCount);
    }

    return target;

  }

}
