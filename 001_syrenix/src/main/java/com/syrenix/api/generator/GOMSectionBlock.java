/*
 * Tracks a block of sections with its context element, parent block, counts of executed and output
 * sections, and a break flag.
 */
package com.syrenix.api.generator;

public interface GOMSectionBlock {
    public GOMElement getContextElement();
    public GOMSectionBlock getParentBlock();
    
    public int getExecutedSectionCount();
    public int getOutputSectionCount();

    public boolean getBreakRequest();
    public void setBreakRequest(boolean breakReq);

    public static final Class CLASS = GOMSectionBlock.class;
    public static final Class ARRAY = GOMSectionBlock[].class;

}
