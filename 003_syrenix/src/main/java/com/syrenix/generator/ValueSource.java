package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ListMarker;

/**
 * A source evaluated against a GeneratorContext either to one string or to an array of strings.
 */
public abstract interface ValueSource extends SectionProvider
{
  public abstract boolean isScalar();

  public abstract boolean isMultiValued();

  public abstract boolean matches(GeneratorContext context);

  public abstract ListMarker getOutput();

  public abstract String evaluateString(GeneratorContext context)
    throws GeneratorException;

  public abstract String[] evaluateStrings(GeneratorContext context)
    throws GeneratorException;
}
