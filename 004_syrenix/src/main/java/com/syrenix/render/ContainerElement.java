package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.StockSectionCall;

/**
 * The stock-section call the generator builds. Its section runs the called stock section through
 * a SectionExpressionRunner over the element's stock control.
 */
public final class ContainerElement extends StockSectionCall implements Sectioned
{
  private AlternativeFormulaExpression section;

  public ContainerElement(final AbstractGenerator generator)
  {
    // The runner is built from getStockControl() during construction and is reachable only
    // through section.
    section = new AlternativeFormulaExpression(generator, this,
        new SectionExpressionRunner(getStockControl(), generator));
  }

  public ElementQueryBase getSection() { return section; }

  public void resolve() throws SyreNixException
  {
    // Only elements whose isVisible() is false are resolved and prepared.
    if (isVisible()) return;
    super.resolve();
    section.prepare();
  }
}
