/*
 * Holds four float edge widths for top, right, bottom and left, which toArray returns in that
 * order. It provides arithmetic for combining widths and methods to exchange them with property
 * stores. load, saveTo and addFrom take property keys in the same order; a two-key array covers
 * top and right only, and a longer one must hold four keys. Instances are mutable and are copied
 * through clone or copyFrom.
 */
package com.syrenix.element;

import com.syrenix.option.PropertyView;

public final class Spacing implements Cloneable
{
  public float top; 
  public float right;  
  public float bottom; 
  public float left;  

  public static Spacing EMPTY = new Spacing();

  public Spacing()
  {
    left = bottom = right = top = 0;
  }

  public Spacing(float top, float right, float bottom, float left)
  {
    this.top = top;
    this.right = right;
    this.bottom = bottom;
    this.left = left;
  }

  /**
   * All fields are primitive, so the shallow clone is an independent copy. The class implements
   * Cloneable, so the catch only satisfies the checked exception.
   */
  public Object clone()
  {
    try { return super.clone(); }
    catch(CloneNotSupportedException e) { return null; }
  }

  public void clear()
  {
    left = bottom = right = top = 0;
  }

  public boolean isUniform()
  {
    return (top == right && right == bottom && bottom == left); 
  }

  public boolean isNonPositive()
  {
    return (top <= 0 && right <= 0 && bottom <= 0 && left <= 0);
  }

  /**
   * For example, (2, 0, -1, 3) counts 2.
   */
  public int countPositive()
  {
    int c = 0;
    if(top > 0) c++;
    if(right > 0) c++;
    if(bottom > 0) c++;
    if(left > 0) c++;
    return c;
  }

  public void copyFrom(Spacing source)
  {
    top = source.top;
    right = source.right;
    bottom = source.bottom;
    left = source.left;
  }

  /**
   * With only two keys, bottom and left are reset to 0 rather than left unchanged.
   */
  public void load(PropertyView src, int[] path)
  {
    top = src.getFloat(path[0]);
    right = src.getFloat(path[1]);
    if(path.length > 2)
    {
      bottom = src.getFloat(path[2]);
      left = src.getFloat(path[3]);
    }
    else
    {
      bottom = left = 0;
    }
  }

  /**
   * Writes only values that differ from what ta holds, and skips any key of 0. Returns true when
   * at least one property was written; for example, path {a, 0} with a changed top writes one
   * property and returns true.
   */
  public boolean saveTo(SectionProperties ta, int[] path)
  {
    boolean modified = false;
    int h;
    // top
    h = path[0];
    if(h != 0 && ta.getFloatProperty(h) != top)
    {
      ta.setFloatProperty(h, top);
      modified = true;
    }

    // right
    h = path[1];
    if(h != 0 && ta.getFloatProperty(h) != right)
    {
      ta.setFloatProperty(h, right);
      modified = true;
    }

    if(path.length > 2)
    {
      // bottom
      h = path[2];
      if(h != 0 && ta.getFloatProperty(h) != bottom)
      {
        ta.setFloatProperty(h, bottom);
        modified = true;
      }

      // left
      h = path[3];
      if(h != 0 && ta.getFloatProperty(h) != left)
      {
        ta.setFloatProperty(h, left);
        modified = true;
      }
    }

    return modified;
  }

  public float[] toArray()
  {
    return new float[] {top, right, bottom, left};
  }

  public void add(Spacing s)
  {
    if(s == null) return;
    top += s.top;
    right += s.right;
    bottom += s.bottom;
    left += s.left;
  }

  public void add(float to_all)
  {
    top += to_all;
    right += to_all;
    bottom += to_all;
    left += to_all;
  }

  /**
   * The first amount goes to top and right, the second to bottom and left.
   */
  public void add(float to_top_right, float to_bottom_left)
  {
    top += to_top_right;
    right += to_top_right;
    bottom += to_bottom_left;
    left += to_bottom_left;
  }

  /**
   * Unlike load, a two-key path leaves bottom and left unchanged.
   */
  public void addFrom(PropertyView src, int[] path)
  {
    top += src.getFloat(path[0]);
    right += src.getFloat(path[1]);
    if(path.length > 2)
    {
      bottom += src.getFloat(path[2]);
      left += src.getFloat(path[3]);
    }
  }

  public void subtract(Spacing s)
  {
    if(s == null) return;
    top -= s.top;
    right -= s.right;
    bottom -= s.bottom;
    left -= s.left;
  }

  /**
   * For example, (top, right, bottom, left) = (1, 2, 3, 4) becomes (3, 4, 2, 1).
   */
  public void rotate()
  {
    float bk = bottom;
    bottom = right;
    right = left;
    left = top;
    top = bk;
  }

  /**
   * A null src gives an all-zero Spacing instead of an exception.
   */
  public static Spacing read(PropertyView src, int[] path)
  {
    Spacing s = new Spacing();
    if(src != null) s.load(src, path);

    return s;
  }

}
