/*
 * Declares a section block run for a context element, nested through its parent block, with counts
 * of the sections executed and of the sections that gave output.
 */
package com.syrenix.api.generator;

/**
 * Specifies the GOMSectionBlock interface
 */

public interface GOMSectionBlock
{
	public static final Class CLASS = GOMSectionBlock.class;
	public static final Class ARRAY = GOMSectionBlock[].class;

	public GOMElement getContextElement();
	public GOMSectionBlock getParentBlock();
	public int getExecutedSectionCount();
	public int getOutputSectionCount();
}
