/*
 * Image control owning a NoConditionBody whose Selector answers are fixed: it never matches and
 * counts zero, whatever the context.
 */
package com.syrenix.generator;

import com.syrenix.render.Selector;
import com.syrenix.render.QueryContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.element.ImageControl;

public final class NoConditionBlock extends ImageControl implements BodyHolder, Selector
{
  private NoConditionBody body;
  
  public NoConditionBlock(TemplateContext context)
  {
    body = new NoConditionBody(context, this);
  }

  public BindingContext getBody()
  {
    return body;
  }
  
  @Override
  public void resolveContext()
    throws SyreNixException
  {
    // Only the disabled check applies here, so an inactive block still resolves, and this class
    // never flags its body.
    if (isDisabled()) {
      return;
    }

    super.resolveContext();
    body.afterResolve();
  }

  public boolean matches(QueryContext ctx)
  {
    return false;
  }
  
  public boolean matchesFlagged(QueryContext ctx, boolean flag)
  {
    return false;
  }
  
  public int countMatches(QueryContext ctx)
  {
    return 0;
  }
}
