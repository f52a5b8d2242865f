package com.syrenix.render;

import com.syrenix.api.generator.GeneratorException;

/**
 * The layout node of a repeating section (node kind 6). It lays out nothing of its own: the
 * blocks of each repetition go to the enclosing action, so repeated output flows on in its
 * parent. reset returns the node to the output format's anchors pool, which
 * QueryContext.newLoopBlock takes it from.
 */
final class LoopBlock extends LayoutNode {

    LoopBlock(BaseOutputFormat format) {
        super(format);
    }

    protected void reset() {
        docContext.anchors.release(this);
    }

    public int getType() {
        return 6;
    }

    boolean processBlock(SectionContext block) throws GeneratorException {
        return parent.processBlock(block);
    }

    boolean processBlockFlag(SectionContext block, boolean flag) throws GeneratorException {
        return parent.processBlockFlag(block, flag);
    }

    int processBlockResult(SectionContext block) throws GeneratorException {
        return parent.processBlockResult(block);
    }
}
