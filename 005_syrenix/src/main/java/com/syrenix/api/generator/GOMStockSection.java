package com.syrenix.api.generator;

/**
 * This interface represents a call to a stock section.
 */

public interface GOMStockSection
{
  public static final Class CLASS = GOMStockSection.class;
  /**
   * Class of GOMStockSection[], the type returned by GOMContext.getStockSectionCalls.
   */
  public static final Class ARRAY = GOMStockSection[].class;

  /** returns the name of this section */

  public String getName();

  /** returns the parameters of this call */

  public Object[] getParams();

  /** returns the element this call is associated with */

  public GOMElement getContextElement();

  /** returns the recursion depth of this call */

  public int getRecursionDepth();
}
