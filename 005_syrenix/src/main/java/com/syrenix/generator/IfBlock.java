/*
 * Repeat section owning an IfBody. Resolving skips disabled or inactive sections, flags the body
 * up front for stock sections, and calls afterResolve only once the section itself has resolved.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.RepeatSection;

public final class IfBlock extends RepeatSection implements BodyHolder
{  
  private IfBody ifBody;
  
  public IfBlock(TemplateContext context)
  {
    ifBody = new IfBody(context, this);
  }
  
  public BindingContext getBody()
  {
    return ifBody;
  }
  
  @Override
  public void resolveContext()
    throws SyreNixException
  {
    if (isDisabled() || !isActive()) {
      return;
    }
    
    if (isStockSection()) {
      ifBody.flagged = true;
    }
    
    super.resolveContext();
    ifBody.afterResolve();
  }

}
