package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ListMarker;

/**
 * A source evaluated against a QueryContext either to one string or to an array of strings.
 */
public abstract interface ValueQuery extends Sectioned
{
  public abstract boolean isEmpty();

  public abstract boolean isLeaf();

  public abstract boolean test(QueryContext context);

  public abstract ListMarker getSeparator();

  public abstract String evaluateText(QueryContext context)
    throws GeneratorException;

  public abstract String[] evaluateList(QueryContext context)
    throws GeneratorException;
}
