package com.syrenix.api.generator;

import java.awt.Rectangle;

/**
 * This interface represents an area of an image map.
 */

public interface GOMImageMapArea
{
  /**
   * Bounds are a java.awt.Rectangle, the class of RECTANGLE_TYPE in QueryConstants.
   */
  public static final Class CLASS = GOMImageMapArea.class;
  public static final Class ARRAY = GOMImageMapArea[].class;

  /** returns the bounds of this area */

  public Rectangle getBounds();

  /** returns the element corresponding to this area */

  public GOMElement getElement();
}
