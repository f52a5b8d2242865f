/*
 * Contract for a source of hyperlink targets: it is bound to a generator and a parent range
 * source, then asked whether it accepts a calculator context, and to resolve a target.
 */
package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.RangeSource;

public interface HyperlinkSource
{
  void bind(TemplateGenerator document, RangeSource parent)
    throws GeneratorException;

  String describe();

  boolean accepts(GeneratorContext range, boolean allowEmpty)
    throws GeneratorException;

  /** Resolves the target for the given calculator context. */
  Target resolve(GeneratorContext matcher)
    throws GeneratorException;
}
