/*
 * Implements getElementImageMapAreas, which returns the image map of an element node, taken from
 * the argument or, when there is none, from the query context's current node.
 */
package com.syrenix.gomquery.keys.functions;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.ParamQuery;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.generator.GOMImageMapArea;
import com.syrenix.render.ElementNode;
import com.syrenix.render.QueryContext;
import com.syrenix.render.TemplateConstants;
import com.syrenix.gomquery.keys.GomQueryNames;

/**
 * Returns an array of GOMImageMapArea
 */

public final class ElementImageMapAreasQuery extends ParamQuery {

  public ElementImageMapAreasQuery() {
    super(GOMImageMapArea.ARRAY);
  }

  public static void register(final QueryFactory pool) {
    // The null row registers a form with no parameters; the second row takes one element argument.
    pool.defineRows("getElementImageMapAreas",
      new ArgSpec[][] { null, { GomQueryNames.ELEMENT_KEY2 } },
      TemplateConstants.gomContextClasses, new ElementImageMapAreasQuery());
  }

  public Object evaluate(final ExecutionContext xCtx) throws SyreNixException {
    ElementNode element;
    if (argCount > 0) {
      element = (ElementNode) args[0].evaluate(xCtx);
    }
    else {
      QueryContext gomCtx = (QueryContext) xCtx.getContext();
      element = gomCtx.currentContextNode();
    }
    // A null node from either source gives null rather than an empty array.
    return element != null ? element.getImageMap() : null;
  }

}
