/*
 * A repeat section whose QueryGuardedNode section is prepared during resolve, only when isVisible
 * is false and hasMatchingEt is true.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.RepeatSection;

/**
 * Implements a Conditional block
 */

public final class ConditionalBlock extends RepeatSection implements Sectioned {

  public ConditionalBlock(
    final AbstractGenerator context)
  {
    this.section = new QueryGuardedNode(context, this);
  }

  /**
   * Get the section object of this block
   */
  public ElementQueryBase getSection() {
    return section;
  }

  /**
   * Resolve generator-specific stuff
   */
  public void resolve() throws SyreNixException {
    if (!isVisible()) {
      if (hasMatchingEt()) {
        // The conditional flag is set before super.resolve and prepare run, and only for stock
        // sections.
        if (isStockSection())
          section.conditional = true;
        super.resolve();
        section.prepare();
      }
    }
  }

  private QueryGuardedNode section;

}
