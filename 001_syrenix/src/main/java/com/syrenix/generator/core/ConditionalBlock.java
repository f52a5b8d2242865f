package com.syrenix.generator.core;

import com.syrenix.api.generator.GeneratorException;

/**
 * Frame of kind 5: a block whose items are generated only when its condition holds, into the
 * element frame that contains it. The split blocks it meets are handed to that element frame,
 * which must be its parent. Pooled in the format's imageCache.
 */
public final class ConditionalBlock extends LayoutBox
{
    public ConditionalBlock(BaseOutputFormat format)
    {
        super(format);
    }

    /**
     * Returns this frame to the pool; it must not be used afterward.
     */
    protected void reset()
    {
        format.imageCache.push(this);
    }

    public int getKind()
    {
        return 5;
    }

    boolean applyBlock(MatchSplitBlock block) throws GeneratorException
    {
        return ((ElementNode) parent).applyBlock(block);
    }

    boolean applyBlockFlagged(MatchSplitBlock block, boolean isPending)
            throws GeneratorException
    {
        return ((ElementNode) parent).applyBlockFlagged(block, isPending);
    }

    int applyBlockBits(MatchSplitBlock block) throws GeneratorException
    {
        return ((ElementNode) parent).applyBlockBits(block);
    }
}
