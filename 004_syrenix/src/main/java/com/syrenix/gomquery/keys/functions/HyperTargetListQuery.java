/*
 * Implements the argument-list forms of hyperTargetExists and documentByHyperTarget, registered as
 * two anonymous subclasses that turn the GeneratorTarget found here into a Boolean or a
 * '/'-separated document path. evaluate resolves key matching and the required key count the same
 * way the array form does. It then gathers keys in one of two ways: by evaluating the sub-queries
 * that bind pulled out of a literal argument-list call, or by evaluating the list once and reading
 * its values and declared types. Plain keys and non-empty key arrays are stored in parallel keys
 * and multi tables that share one slot counter, and the session's findTarget receives them.
 */
package com.syrenix.gomquery.keys.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ArgumentList;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.expr.FunctionCallExpression;
import com.syrenix.expr.QueryTypes;
import com.syrenix.builtin.args.functions.ArgumentListFunction;
import com.syrenix.render.GeneratorTarget;
import com.syrenix.render.KeyHolder;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;
import com.syrenix.ui.StringUtils;

import java.io.File;

/**
 * Finds a hyper link target by a list of keys.
 * 1st parameter: argument list, each item a key or an array of keys
 * 2nd parameter: key matching option
 * 3rd parameter: required key count
 * A null key makes the result null,
 * noKeys are ignored, if all keys are noKeys, null is returned
 */

public class HyperTargetListQuery extends ParamQuery {

  /**
   * The output class is fixed by the registering subclass: BOOLEAN_CLASS for the existence test,
   * STRING_CLASS for the path.
   */
  public HyperTargetListQuery(final Class _outClass) {
    super(_outClass);
  }

  public static void register(final QueryFactory qf) {
    ArgSpec[][] paramSpecs = {
      { GomQueryNames.TARGET_KEYS_LIST_KEY },
      { GomQueryNames.TARGET_KEYS_LIST_KEY, GomQueryNames.KEY_MATCHING_KEY },
      { GomQueryNames.TARGET_KEYS_LIST_KEY, GomQueryNames.KEY_MATCHING_KEY, GomQueryNames.REQUIRED_KEY_COUNT_KEY } };

    qf.defineRowsAt("hyperTargetExists",
      paramSpecs, 2, TemplateConstants.gomContextClasses, new HyperTargetListQuery(BOOLEAN_CLASS) {
          public final Object evaluate(final ExecutionContext xCtx) throws SyreNixException {
            Object res = super.evaluate(xCtx);
            // A null target, whether it comes from a null key, from only noKeys or from no match,
            // gives FALSE.
            return res != null ? Boolean.TRUE : Boolean.FALSE;
          }
        });

    qf.defineRowsAt("documentByHyperTarget",
      paramSpecs, 2, TemplateConstants.gomContextClasses, new HyperTargetListQuery(STRING_CLASS) {
          public final Object evaluate(final ExecutionContext xCtx) throws SyreNixException {
            GeneratorTarget target = (GeneratorTarget) super.evaluate(xCtx);
            String path = target != null ? target.file.file.getPath() : null;
            // No target yields an empty string rather than null.
            return path != null ? path.replace(File.separatorChar, '/') : StringUtils.EMPTY;
          }
        });

  }

// Optimization

  private FlexQuery[] subQueries = null;
  private int cachedKeyMatching = -1;
  /**
   * Sub-queries are captured only when the first argument is a function call whose function is an
   * ArgumentListFunction; evaluate then evaluates each list item itself and never builds the
   * ArgumentList. The key matching name is cached as in the array form.
   */
  public FlexQuery bind(final ExecutionContext xCtx) throws FlexQueryException {
    FlexQuery param = args[0];
    if (param instanceof FunctionCallExpression) {
      FlexQuery subFunction = ((FunctionCallExpression) param).getFunction();
      if (subFunction instanceof ArgumentListFunction) {
        subQueries = ((ArgumentListFunction) subFunction).getArguments();
      }
    }
    if (argCount > 1) {
      param = args[1];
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
    // evaluate keyMatching
    int keyMatching = 0;
    int requiredKeyCount = 0;
    if (argCount > 1) {
      keyMatching = cachedKeyMatching >= 0 ?
        cachedKeyMatching : QueryTypes.indexOfValue("keyMatching",
          (String) args[1].evaluate(xCtx), com.syrenix.element.TemplateConstants.RELATION_NAMES);
      if (argCount > 2) {
        if (keyMatching == 2) {
          requiredKeyCount = evalIntArg(xCtx, 2);
          if (requiredKeyCount <= 0)
            requiredKeyCount = 1;
        }
      }
    }

    Object[][] multi = null;
    int maxlen = 0;

    Object[] keys;
    int keyCount;
    int unused;

    if (subQueries != null) {
      int subQueryCount = subQueries.length;
      keys = new Object[subQueryCount];
      keyCount = 0;

      // E.g. four items with a required count of 0 or 6 become 4.
      if (requiredKeyCount == 0 || requiredKeyCount > subQueryCount)
        requiredKeyCount = subQueryCount;
      unused = requiredKeyCount;

      for (int i = 0; i < subQueryCount; i++) {
        FlexQuery subQuery = subQueries[i];
        Object key = subQuery.evaluate(xCtx);
        if (key == null) {
          return null;
        }
        if (key != KeyHolder.noKey) {
          // The array test uses the sub-query's declared result type, not the runtime value, so a
          // key typed as an array is cast to Object[].
          if (!subQuery.getResultType().isArray()) {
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
                multi = new Object[subQueryCount][];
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
    }
    else {
      // Fallback path when bind found no literal list: the whole list is evaluated once, and
      // argCount here is a local that hides the field of the same name.
      ArgumentList argList = (ArgumentList) args[0].evaluate(xCtx);
      int argCount = argList.size();
      Object[] argValues = argList.getAllValues();

      if (requiredKeyCount == 0 || requiredKeyCount > argCount)
        requiredKeyCount = argCount;
      unused = requiredKeyCount;

      keys = new Object[argCount];
      keyCount = 0;
      for (int i = 0; i < argCount; i++) {
        Object key = argValues[i];
        if (key == null) {
          return null;
        }
        if (key != KeyHolder.noKey) {
          // Array detection again relies on the declared argument type at position i.
          Class noType = argList.getArgumentType(i);
          if (!noType.isArray()) {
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
                multi = new Object[argCount][];
              multi[keyCount++] = _keys;
              continue;
            }
          }
        }
        // Same rule as in the sub-query loop: a missing key past the required count is ignored,
        // one inside it lowers unused, and reaching zero stops collecting.
        if (i >= requiredKeyCount)
          continue;
        if (--unused <= 0) {
          break;
        }
      }
    }
//Get document source
    GeneratorTarget target = null;
    // With no usable key, e.g. a list of only noKeys, no lookup is made and the result is null.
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
