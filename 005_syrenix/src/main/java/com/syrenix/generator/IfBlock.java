package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.RepeatSection;

public final class IfBlock extends RepeatSection implements BodyHolder
{  
  private IfBody body2;
  
  public IfBlock(TemplateContext context)
  {
    body2 = new IfBody(context, this);
  }
  
  public BindingContext getBody()
  {
    return body2;
  }
  
  @Override
  public void resolveContext()
    throws SyreNixException
  {
    // Disabled or inactive blocks are skipped and their body stays unflagged.
    if (isDisabled() || !isActive()) {
      return;
    }
    
    // A stock section's body is always flagged.
    if (isStockSection()) {
      body2.flagged = true;
    }
    
    super.resolveContext();
    body2.afterResolve();
  }

}
