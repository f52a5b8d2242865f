package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.template.ColorBox;

/**
 * Binding whose selector never selects any element.
 */
public final class DefaultBinding extends ColorBox implements RendererHolder {
  private NullSelector filter;

  public DefaultBinding(KitGenerator parent) {
    // The selector is given this binding as its template item.
    this.filter = new NullSelector(parent, this);
  }

  public QueryElement getRenderer() {
    return filter;
  }

  /**
   * Runs the inherited preparation once and initializes the selector.
   */
  public void prepare() throws SyreNixException {
    // The inherited preparation and selector initialization run only while isEnabledFlag() is
    // false. Otherwise prepare does nothing.
    if (!isEnabledFlag()) {
      super.prepare();
      filter.initialize();
    }
  }
}
