package com.syrenix.api.generator;

/**
 * This interface represents a section block.
 */

public interface GOMSectionBlock
{
  public static final Class CLASS = GOMSectionBlock.class;
  /**
   * Class of GOMSectionBlock[], the type returned by GOMContext.getSectionBlocks.
   */
  public static final Class ARRAY = GOMSectionBlock[].class;

  /** returns the element this block is associated with */

  public GOMElement getContextElement();

  /** returns the parent block of this block */

  public GOMSectionBlock getParentBlock();

  /** returns the number of sections executed within this block */

  public int getExecutedSectionCount();

  /** returns the number of output sections within this block */

  public int getOutputSectionCount();
}
