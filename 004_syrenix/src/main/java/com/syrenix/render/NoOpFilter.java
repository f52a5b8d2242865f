package com.syrenix.render;

/**
 * A filter node that accepts nothing and processes no block. reset returns the node to the output
 * format's stockSections pool, which QueryContext.newFilter takes it from,
 * instead of dropping it.
 */
final class NoOpFilter extends LayoutNode {

    public NoOpFilter() {
        super(null);
    }

    protected void reset() {
        frame.getOutputFormat().stockSections.push(this);
    }

    public int getType() {
        return 1;
    }

    boolean accepts(int i) {
        return false;
    }

    boolean isAccepted(OutputNotifyNode n) {
        return n.getOrderKind() != 0;
    }

    boolean processBlock(SectionContext sc) {
        return false;
    }

    boolean processBlockFlag(SectionContext sc, boolean doEval) {
        return false;
    }

    int processBlockResult(SectionContext sc) {
        return 0;
    }

}
