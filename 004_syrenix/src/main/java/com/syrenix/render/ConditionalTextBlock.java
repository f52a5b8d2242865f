/*
 * An area block that carries an ExpressionWrapper section and acts as a Selector by delegating
 * matching, flag application and counting to its area, which must be a SectionContext.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.AreaBlock;

/**
 * Implements a Conditional Text
 */

public final class ConditionalTextBlock extends AreaBlock
  implements Sectioned, Selector
{
  public ConditionalTextBlock(
    final AbstractGenerator context)
  {
    super(context);
    this.section = new ExpressionWrapper(context, this);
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
    // Nothing is resolved when the block is visible or hasMatchingEt is false.
    if (!isVisible()) {
      if (hasMatchingEt()) {
        if (isStockSection())
          section.conditional = true;
        super.resolve();
        section.prepare();
        // Checked after prepare: an else branch in the area also marks the section conditional,
        // even for a block that is not a stock section.
        if (section.hasElseBranch(getArea()))
          section.conditional = true;
      }
    }
  }

//============ Selector interface methods

  public boolean matches(final QueryContext gom) throws GeneratorException {
    // Casts getArea() to SectionContext, so an area of any other type fails with
    // ClassCastException.
    return ((SectionContext) getArea()).processOn(gom);
  }

  public boolean applyFlag(final QueryContext gom, final boolean value)
    throws GeneratorException
  {
    return ((SectionContext) getArea()).processOn(gom, value);
  }

  public int countMatches(QueryContext gom) throws GeneratorException {
    return ((SectionContext) getArea()).processCount(gom);
  }

  private ExpressionWrapper section;

}
