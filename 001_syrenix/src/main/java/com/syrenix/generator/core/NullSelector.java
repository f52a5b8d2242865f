/*
 * Acts as a selector that never accepts anything: both evaluation methods return false for any
 * element, and resolveFlags returns 0, whatever context is passed.
 */
package com.syrenix.generator.core;

import com.syrenix.template.AbstractTemplateItem;

/**
 * Default selector in a binding doesn't select any value.
 */
final class NullSelector extends QueryElement {
  NullSelector(KitGenerator parent, AbstractTemplateItem item) {
    super(parent, item);
  }

  public boolean evaluate(GeneratorContextImpl ctx, GOMElementImpl elem) {
    return false;
  }

  public boolean evaluateRepeat(GeneratorContextImpl ctx, GOMElementImpl elem,
      boolean asRepeat) {
    return false;
  }

  public int resolveFlags(GeneratorContextImpl ctx) {
    return 0;
  }
}
