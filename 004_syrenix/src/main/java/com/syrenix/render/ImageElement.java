package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ImageControl;

/**
 * The image control the generator builds. The output format draws the image from the control's
 * properties; this element adds the section that decides, by its conditions, whether it is
 * output.
 */
public final class ImageElement extends ImageControl implements Sectioned, Selector
{
  private ConditionFilter section;

  public ImageElement(final AbstractGenerator generator)
  {
    section = new ConditionFilter(generator, this);
  }

  public ElementQueryBase getSection() { return section; }

  public void resolve() throws SyreNixException
  {
    // Only elements whose isVisible() is false are resolved and prepared.
    if (isVisible()) return;
    super.resolve();
    section.prepare();
  }

  // An image is a leaf: once its section's conditions pass, it is always output.
  public boolean matches(QueryContext context) throws GeneratorException
  {
    return true;
  }

  public boolean applyFlag(QueryContext context, boolean flag) throws GeneratorException
  {
    return true;
  }

  public int countMatches(QueryContext context) throws GeneratorException
  {
    return 0;
  }
}
