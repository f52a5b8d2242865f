/*
 * Mutable float width and height used for sizing: it adds or removes margins, swaps or scales its
 * sides, and shrinks to a limit while keeping its aspect ratio. It moves its two values in and out
 * of attribute storage through an id array. That array holds the width id at index 0 and the
 * height id at index 1 for loadFrom, read and saveTo alike.
 */
package com.syrenix.element;

import com.syrenix.option.settings.Attributes;
import com.syrenix.ui.StringUtils;

public final class Size
{
  // ------------------------------ public fields --------------------------------------------------------

  public float  width, height;

  // ------------------------------ public static fields -----------------------------------------------------------------
  
  public static Size EMPTY = new Size();

  // ------------------------------ public methods ----------------------------------------------------------------

  public Size()
  { 
    width = height = 0; 
  }  
  
  public Size(float width, float height)
  { 
    this.width  = width;
    this.height = height;
  }  

  public Size(Size size)
  { 
    this.width  = size.width;
    this.height = size.height;
  }  

  public boolean equals(Object other)
  { 
    if(other instanceof Size)
    {
      Size otherSize = (Size)other;
      return otherSize.width == width && otherSize.height == height;
    }
    return false;
  } 

  public String toString() 
  {
    return StringUtils.format("w=%1%, h=%2%", StringUtils.floatToString(width), StringUtils.floatToString(height));
  }

  public boolean isPositive()
  {
    return width > 0 && height > 0;
  }

  public void loadFrom(Attributes attrs, int[] sizeIds)
  { 
    width  = attrs.getFloatAt(sizeIds[0]);
    height = attrs.getFloatAt(sizeIds[1]);
  }

  /**
   * Writes only the values that differ from the stored ones and returns true if either was
   * written, so an unchanged size causes no update.
   */
  public boolean saveTo(ValueResolver vr, int[] sizeIds)
  {
    boolean modified = false;      
    if(vr.getFloatAt(sizeIds[0]) != width)
    {
      vr.setFloatValue(sizeIds[0], width);
      modified = true;
    }

    if(vr.getFloatAt(sizeIds[1]) != height)
    {
      vr.setFloatValue(sizeIds[1], height);
      modified = true;
    }

    return modified;
  }

  // ------------------------------ static methods -----------------------------------------------------------

  public static Size read(Attributes attrs, int[] sizeIds)
  {
    Size size = new Size();
    size.loadFrom(attrs, sizeIds);
    return size;
  }

  public void addMargins(Margins margins)
  {
    if(margins == null)
      return;

    width  += margins.left + margins.right;
    height += margins.top + margins.bottom;
  }  

  public void subtractMargins(Margins margins)
  {
    if(margins == null)
      return;

    width  -= margins.left + margins.right;
    height -= margins.top + margins.bottom;
  }  

  public void transpose()
  {
    float tmp = width;
    width  = height;
    height = tmp;
  }

  public void scale(float factor)
  {
    width  *= factor;
    height *= factor;
  }

  /**
   * Keeps the aspect ratio when both sides are positive, so 200 x 100 set to width 50 becomes 50 x
   * 25. Otherwise the result is square, maxWidth by maxWidth.
   */
  public void setWidth(float maxWidth)
  {
    if(width > 0 && height > 0)
      height = maxWidth * height / width;
    else
      height = maxWidth;
    width = maxWidth;
  }

  public void setHeight(float maxHeight)
  {
    if(width > 0 && height > 0)
      width = maxHeight * width/height;
    else
      width = maxHeight;
    height = maxHeight;
  }

  /**
   * Only shrinks: a narrower size is left alone. A negative limit counts as 0, which turns a
   * positive size that is wider than the limit into 0 x 0.
   */
  public void limitWidth(float maxWidth)
  {
    if(maxWidth < 0)
      maxWidth = 0;

    if(width > maxWidth)
      setWidth(maxWidth);
  }

  public void limitHeight(float maxHeight)
  {
    if(maxHeight < 0)
      maxHeight = 0;

    if(height > maxHeight)
      setHeight(maxHeight);
  }

  /**
   * The percentages apply to sizeToFit, and a value of 0 or less skips that side. Example: fitting
   * 500 x 250 into 400 x 300 at 50 and 0 limits the width to 200, giving 200 x 100.
   */
  public void setPercentOf(Size sizeToFit, float percentWidth, float percentHeight)
  { 
    if(sizeToFit == null)
      return;

    if(percentWidth > 0)
      limitWidth(sizeToFit.width*percentWidth/100);
      
    if(percentHeight > 0)
      limitHeight(sizeToFit.height*percentHeight/100);
  }
}
