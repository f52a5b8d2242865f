/*
 * Template area that owns a ConditionalBody and answers Selector queries by delegating to its
 * filter node, cast to FilterNode. resolveContext resolves the area first and then lets the body
 * finish. It marks the body flagged when the area is a stock section or when the body accepts the
 * filter node, and SectionCondition.isReady reads that flag.
 */
package com.syrenix.generator;

import com.syrenix.render.Selector;
import com.syrenix.render.QueryContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.AreaBlock;

public final class ConditionalContainer extends AreaBlock implements BodyHolder, Selector
{
    private ConditionalBody body;
    
    public ConditionalContainer(TemplateContext context)
    {
        super(context);
        body = new ConditionalBody(context, this);
    }
    
    public BindingContext getBody()
    {
        return body;
    }
    
    @Override
    public void resolveContext() 
        throws SyreNixException
    {
        // Disabled or inactive areas leave the body unresolved and unflagged.
        if (isDisabled() || !isActive()) {
            return;
        }
        
        if (isStockSection()) {
            body.flagged = true;
        }
        
        super.resolveContext();
        body.afterResolve();
        
        if (body.accepts(getFilterNode())) {
            body.flagged = true;
        }
    }
    
    /**
     * Each Selector method assumes getFilterNode returns a FilterNode; any other node throws
     * ClassCastException.
     */
    public boolean matches(QueryContext ctx)
      throws GeneratorException
    {
        return ((FilterNode) getFilterNode()).evaluateIn(ctx);
    }
    
    public boolean matchesFlagged(QueryContext ctx, boolean firstFlag)
    throws GeneratorException
  {
        return ((FilterNode) getFilterNode()).evaluateWith(ctx, firstFlag);
  }
    
    public int countMatches(QueryContext ctx)
      throws GeneratorException
    {
        return ((FilterNode) getFilterNode()).countIn(ctx);
    }
}
