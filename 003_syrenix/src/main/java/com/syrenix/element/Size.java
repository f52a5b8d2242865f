/*
 * Mutable width and height pair of floats with arithmetic for layout. Values are read from and
 * written to property views through a two-element id array, with width at index 0 and height at
 * index 1. The setters keep the aspect ratio while both sides are positive, and the max and
 * percent helpers build on them to shrink a size proportionally.
 */
package com.syrenix.element;

import com.syrenix.engine.StringUtil;
import com.syrenix.option.PropertyView;

public final class Size
{
  public float width;
  public float height;

  public static Size ZERO = new Size();

  public Size()
  {
    height = 0.0F;
    width = 0.0F;
  }

  public Size(float width, float height)
  {
    this.width = width;
    this.height = height;
  }

  public Size(Size other)
  {
    width = other.width;
    height = other.height;
  }

  public boolean equals(Object obj)
  {
    if(obj instanceof Size)
    {
      Size other = (Size) obj;
      return  other.width == width && other.height == height;
    }
    return false;
  }

  public String toString()
  {
    return
      StringUtil.format(
        "w=%1%, h=%2%",
        StringUtil.formatNumber(width),
        StringUtil.formatNumber(height));
  }

  public boolean isPositive()
  {
    return height > 0.0F && width > 0.0F;
  }

  public void readFrom(PropertyView view, int ids[])
  {
    width = view.getFloat(ids[0]);
    height = view.getFloat(ids[1]);
  }

  /**
   * Writes only the sides that differ from the stored values and returns true if at least one was
   * written; ids needs at least two entries.
   */
  public boolean writeTo(SectionProperties properties, int ids[])
  {
    boolean flag = false;
    if(properties.getFloat(ids[0]) != width)
    {
      properties.setFloat(ids[0], width);
      flag = true;
    }
    if(properties.getFloat(ids[1]) != height)
    {
      properties.setFloat(ids[1], height);
      flag = true;
    }
    return  flag;
  }

  public static Size read(PropertyView view, int ids[])
  {
    Size size = new Size();
    size.readFrom(view, ids);
    return  size;
  }

  /**
   * Grows each side by both opposite spacings; a null spacing leaves the size unchanged.
   */
  public void add(Spacing spacing)
  {
    if(spacing != null)
    {
      width += spacing.left + spacing.right;
      height += spacing.top + spacing.bottom;
    }
  }

  public void subtract(Spacing spacing)
  {
    if(spacing != null)
    {
      width -= spacing.left + spacing.right;
      height -= spacing.top + spacing.bottom;
    }
  }

  public void swap()
  {
    float previousWidth = width;
    width = height;
    height = previousWidth;
  }

  public void scale(float factor)
  {
    width *= factor;
    height *= factor;
  }

  /**
   * Height is computed from the old width before width is overwritten. For example, 4x2 with
   * setWidth(2) gives height 2*2/4 = 1, so the result is 2x1. If either side is not positive,
   * height is simply set to value.
   */
  public void setWidth(float value)
  {
    height =
      width > 0.0F && height > 0.0F ?
     (value * height) /
      width :
      value;
    width = value;
  }

  public void setHeight(float value)
  {
    width =
      width > 0.0F && height > 0.0F ?
     (value * width) /
      height :
      value;
    height = value;
  }

  /**
   * A negative limit is treated as 0, and the size shrinks proportionally only when its width
   * exceeds the limit.
   */
  public void setMaxWidth(float value)
  {
    if(value < 0.0F)
      value = 0.0F;
    if(width > value)
      setWidth(value);
  }

  public void setMaxHeight(float value)
  {
    if(value < 0.0F)
      value = 0.0F;
    if(height > value)
      setHeight(value);
  }

  /**
   * Each positive percentage caps a side at that share of base; for example, base width 10 and 50%
   * caps width at 5. Non-positive percentages and a null base change nothing.
   */
  public void applyPercent(Size base, float widthPercent, float heightPercent)
  {
    if(base != null)
    {
      if(widthPercent > 0.0F)
        setMaxWidth((base.width * widthPercent) / 100F);
      if(heightPercent > 0.0F)
        setMaxHeight((base.height * heightPercent) / 100F);
    }
  }
}
