/*
 * A section built on ElementQueryBase whose three shown query methods never match and always
 * compute 0, whatever context or element is passed.
 */
package com.syrenix.render;

import com.syrenix.element.ChildControl;

final class EmptyIndex extends ElementQueryBase
{
    EmptyIndex(AbstractGenerator generator, ChildControl sectionOwner)
    {
        super(generator, sectionOwner);
    }
    
    public boolean matches(QueryContext qContext, ElementNode element)
    {
        return false;
    }

    public boolean matches(QueryContext context, ElementNode element, boolean buffered)
    {        
        return false;
    }

    public int computeValue(QueryContext context)
    {
        return 0;
    }
}
