/*
 * Interpreted section that delegates rendering to an AlternativeFormula built at construction
 * around a SectionQuery on this section's control. initialize prepares the template section and
 * then that renderer, and skips both when the enabled flag is set.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.template.StockSection2;

/**
 * interpreted Section Element.
 */
public final class SectionElement
    extends StockSection2
    implements RendererHolder {
  private AlternativeFormula model;

  public SectionElement(KitGenerator generator) {
    super();
    this.model = new AlternativeFormula(generator, this, new SectionQuery(getSectionControl(), generator));
  }

  public QueryElement getRenderer() {
    return this.model;
  }

  public void initialize()
      throws SyreNixException {
    if (isEnabledFlag()) {
      return;
    }
    super.initialize();

    this.model.initialize();
  }
}
