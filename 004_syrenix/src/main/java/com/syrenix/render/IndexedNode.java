package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.ShadedElement;

/**
 * An element that owns an {@link EmptyIndex} section.
 *
 */
public final class IndexedNode extends ShadedElement implements Sectioned
{
    private EmptyIndex emptyIndex;
        
    /**
     * Creates the node together with its EmptyIndex section
     */
    public IndexedNode(AbstractGenerator g)
    {
        // The section is created with this node as its owner.
        this.emptyIndex=new EmptyIndex(g, this);
    }

    /**
     * Returns the EmptyIndex
     */
    public ElementQueryBase getSection()
    {
        return emptyIndex;
    }
    
    /**
     * If the node is not visible, resolves it and prepares
     * the EmptyIndex section
     */
    public void resolve() throws SyreNixException
    {
        if (!isVisible())
        {
            // Base resolution runs first, then the section is prepared. Both steps are skipped
            // while the node is visible.
            super.resolve();
            emptyIndex.prepare();
        }
    }
}
