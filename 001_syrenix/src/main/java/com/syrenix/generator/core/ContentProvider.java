/*
 * Contract for elements that resolve text in a generator context, either as one string or as
 * lines, plus a list separator and checks for content, emptiness and applicability; providers also
 * hold a renderer.
 */
package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.ListMarker;

/**
 * Provide resolved text values.<br>
 */
public abstract interface ContentProvider
    extends RendererHolder {
  public abstract boolean hasContent();

  public abstract boolean isEmpty();

  public abstract boolean isApplicable(GeneratorContextImpl context);

  public abstract ListMarker getSeparator();

  public abstract String getText(GeneratorContextImpl context)
      throws GeneratorException;

  public abstract String[] getTextLines(GeneratorContextImpl context)
      throws GeneratorException;
}
