package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ControlElement;

/**
 * The control element the generator builds: it calls the stock section its selector names.
 * Matching is done by a SectionExpressionRunner over that selector, run under the element's
 * section.
 */
public final class ConditionalElement extends ControlElement implements Sectioned, Selector
{
  private ExpressionWrapper section;
  private SectionExpressionRunner runner;

  public ConditionalElement(final AbstractGenerator generator)
  {
    // Both helpers are bound to the same generator; the runner reads the selector built by the
    // ControlElement constructor.
    section = new ExpressionWrapper(generator, this);
    runner = new SectionExpressionRunner(getControlModel(), generator);
  }

  public ElementQueryBase getSection() { return section; }

  public void resolve() throws SyreNixException
  {
    // Only elements whose isVisible() is false are resolved and prepared.
    if (isVisible()) return;
    super.resolve();
    section.prepare();
    // The runner is wired to the prepared section; the call may yield no output, so the section
    // is conditional.
    section.conditional = true;
    runner.setOutput(section);
  }

  public boolean matches(QueryContext context) throws GeneratorException
  {
    return runner.matches(context);
  }

  public boolean applyFlag(QueryContext context, boolean flag) throws GeneratorException
  {
    return runner.applyFlag(context, flag);
  }

  public int countMatches(QueryContext context) throws GeneratorException
  {
    return runner.countMatches(context);
  }
}
