package com.syrenix.render;

import com.syrenix.api.SyreNixException;

/**
 * The vertical spacer the generator builds. Like the horizontal rule (IndexedNode) it owns an
 * {@link EmptyIndex} section; the layout reads the spacer's scale itself.
 */
public final class QueryElement extends com.syrenix.element.ImageElement implements Sectioned
{
    private EmptyIndex emptyIndex;

    /**
     * Creates the spacer together with its EmptyIndex section.
     */
    public QueryElement(AbstractGenerator g)
    {
        this.emptyIndex = new EmptyIndex(g, this);
    }

    public ElementQueryBase getSection()
    {
        return emptyIndex;
    }

    /**
     * If the spacer is not visible, resolves it and prepares the EmptyIndex section.
     */
    public void resolve() throws SyreNixException
    {
        if (!isVisible())
        {
            super.resolve();
            emptyIndex.prepare();
        }
    }
}
