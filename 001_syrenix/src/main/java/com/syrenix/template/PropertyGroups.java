/*
 * Stores four mutable float values, one for each side, and offers in-place arithmetic on them.
 * readFrom, addFrom and writeTo map the sides to setting ids through an int array whose entries 0
 * to 3 are top, right, bottom and left; an array of length 2 covers only top and right. The static
 * read builds a fresh instance and leaves it all zeros when there are no settings.
 * Layout.getLayoutValue uses rotateSides to turn portrait margins into landscape ones.
 */
package com.syrenix.template;

import com.syrenix.settings.TypedSettings;

/**
* Four float values, one for each side (top, right, bottom, left),
* such as page margins.
*/
public final class PropertyGroups implements Cloneable {

  public float top;

  public float right;

  public float bottom;

  public float left;

  /**
   * One public mutable instance shared by every user; it holds whatever values the last writer
   * left in it.
   */
  public static PropertyGroups SCRATCH = new PropertyGroups();

  public PropertyGroups() {
    this.top = 0F;
    this.right = 0F;
    this.bottom = 0F;
    this.left = 0F;
  }

  public PropertyGroups(float top, float right, float bottom, float left) {
      this.top = top;
      this.right = right;
      this.bottom = bottom;
      this.left = left;
  }

  public Object clone() {
    try {
      // Object.clone copies all four primitive floats, so the copy is fully independent. The catch
      // branch can't run because the class implements Cloneable.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  public void clear() {
    this.top = 0F;
    this.right = 0F;
    this.bottom = 0F;
    this.left = 0F;
  }

  public boolean isUniform() {
    // Uses exact float equality, so values that differ only by rounding make the sides count as
    // not uniform.
    return (this.top == this.right && this.right == this.bottom && this.bottom == this.left);
  }

  public boolean isEmpty() {
    // Sides that are zero or negative both count as empty, so (0, -1, 0, 0) is empty.
    return (this.top <= 0F && this.right <= 0F && this.bottom <= 0F && this.left <= 0F);
  }

  /**
  * Returns the number of sides that have positive value.
  */
  public int countPositive() {
    int count = 0;
    if (top > 0F) count++;
    if (right > 0F) count++;
    if (bottom > 0F) count++;
    if (left > 0F) count++;
    return count;
  }

  public void copyFrom(PropertyGroups other) {
    this.top = other.top;
    this.right = other.right;
    this.bottom = other.bottom;
    this.left  = other.left;
  }

  public void readFrom(TypedSettings settings, int[] ids) {
    // A two-entry ids array fills top and right and resets bottom and left to 0. Longer arrays
    // must have at least four entries, and arrays with fewer than two entries throw.
    top = settings.getFloat(ids[0]);
    right = settings.getFloat(ids[1]);
    if (ids.length > 2) {
      bottom = settings.getFloat(ids[2]);
      left = settings.getFloat(ids[3]);
    } else
      left = bottom = 0F;
  }

  public boolean writeTo(BindingSet target, int[] ids) {
    boolean changed = false;
    int id;
    // An id of 0 skips that side, and a setting is written only when it differs from the current
    // value. For ids {a, 0, b, c}, right is never touched. The result tells whether anything was
    // written.
    if ((id = ids[0]) != 0 && target.getFloat(id) != top) {
      target.setFloat(id, top);
      changed = true;
    }
    if ((id = ids[1]) != 0 && target.getFloat(id) != right) {
      target.setFloat(id, right);
      changed = true;
    }
    if (ids.length > 2) {
      if ((id = ids[2]) != 0 && target.getFloat(id) != bottom) {
        target.setFloat(id, bottom);
        changed = true;
      }
      if ((id = ids[3]) != 0 && target.getFloat(id) != left) {
        target.setFloat(id, left);
        changed = true;
      }
    }
    return changed;
  }

  public float[] toArray() {
    return new float[]{top, right, bottom, left};
  }

  /// Arithmetics ///

  public void add(PropertyGroups other) {
    if (other != null) {
      this.top += other.top;
      this.right += other.right;
      this.bottom += other.bottom;
      this.left += other.left;
    }
  }

  public void addSymmetric(float topAndRight, float bottomAndLeft) {
    // The first argument is added to top and right, and the second to bottom and left.
    this.top += topAndRight;
    this.right += topAndRight;
    this.bottom += bottomAndLeft;
    this.left += bottomAndLeft;
  }

  public void addFrom(TypedSettings settings, int[] ids) {
    top += settings.getFloat(ids[0]);
    right += settings.getFloat(ids[1]);
    // Unlike readFrom, a two-entry ids array leaves bottom and left unchanged here rather than
    // zeroing them.
    if (ids.length > 2) {
      bottom += settings.getFloat(ids[2]);
      left += settings.getFloat(ids[3]);
    }
  }

  public void subtract(PropertyGroups other) {
    if (other != null) {
      this.top -= other.top;
      this.right -= other.right;
      this.bottom -= other.bottom;
      this.left -= other.left;
    }
  }

  public void rotateSides() {
    // Rotates each value one side forward: (top 1, right 2, bottom 3, left 4) becomes (3, 4, 2,
    // 1).
    float temp = bottom;
    bottom = right;
    right = left;
    left = top;
    top = temp;
  }

  /// Static method ///

  public static PropertyGroups read(TypedSettings settings, int[] ids) {
    PropertyGroups groups = new PropertyGroups();
    // Null settings produce all zeros rather than an exception.
    if (settings != null)
      groups.readFrom(settings, ids);
    return groups;
  }

}
