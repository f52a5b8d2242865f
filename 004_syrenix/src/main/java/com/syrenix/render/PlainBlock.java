/*
 * A plain area section whose ConditionFilter section is prepared during resolve; as a Selector it
 * never matches, never applies a flag and always counts zero.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.AreaSection;

/**
 * Implements a Plain block
 */

public final class PlainBlock extends AreaSection
  implements Sectioned, Selector
{
  public PlainBlock(
    final AbstractGenerator context)
  {
    this.section = new ConditionFilter(context, this);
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
    // Unlike the conditional blocks, there is no hasMatchingEt or stock-section check: every block
    // that is not visible is resolved and prepared.
    if (!isVisible()) {
      super.resolve();
      section.prepare();
    }
  }

//============ Selector interface methods

  public boolean matches(final QueryContext gom) {
    return false;
  }

  public boolean applyFlag(final QueryContext gom, final boolean value) {
    return false;
  }

  public int countMatches(QueryContext gom) {
    return 0;
  }

  private ConditionFilter section;

}
