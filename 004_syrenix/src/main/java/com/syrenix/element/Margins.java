/*
 * Four float margins with arithmetic, rounding, rotation and loading or storing against attribute
 * ids. Every comparison treats a value of zero or less as "no margin": equals, hashCode,
 * isUniform, isZero, countNonZero and roundTo all fold non-positive sides together. The id arrays
 * used for loading and storing hold either two entries (left, top) or four.
 */
package com.syrenix.element;

import com.syrenix.ui.ArrayUtil;
import com.syrenix.option.settings.Attributes;

/** Four margin values: left, top, right and bottom. */
public final class Margins implements Cloneable {
  public float left;
  public float top;
  public float right;
  public float bottom;

  /** A shared instance. */
  public static Margins defaults = new Margins();

  public Margins() {
    left = top = right = bottom = 0.0f;
  }

  public Margins(float left, float top, float right, float bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  /**
   * The class implements Cloneable, so the catch branch and its null are not reached.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException ignored) {
      return null;
    }
  }

  /**
   * A non-positive side adds 0, matching equals, which treats any two non-positive values as
   * equal; (0, 1, 0, 0) and (-2, 1, -1, 0) therefore hash alike.
   */
  public int hashCode() {
    int v = (left > 0) ? Float.floatToIntBits(left) : 0;
    v *= 31;
    if (top > 0) {
      v += Float.floatToIntBits(top);
    }
    v *= 31;
    if (right > 0) {
      v += Float.floatToIntBits(right);
    }
    v *= 31;
    if (bottom > 0) {
      v += Float.floatToIntBits(bottom);
    }
    return v;
  }

  public boolean equals(Object o) {
    if (!(o instanceof Margins)) {
      return false;
    }
    Margins that = (Margins) o;
    return (equalOrBothNonPositive(left, that.left)) &&
        (equalOrBothNonPositive(top, that.top)) &&
        (equalOrBothNonPositive(right, that.right)) &&
        (equalOrBothNonPositive(bottom, that.bottom));
  }

  private boolean equalOrBothNonPositive(float a, float b) {
    return (a == b) || (a <= 0 && b <= 0);
  }

  public void reset() {
    left = top = right = bottom = 0;
  }

  /**
   * Compares neighbours in a chain; (2, 2, 2, 2) and (0, -1, 0, -3) are both uniform, while (2, 2,
   * 0, 2) is not.
   */
  public boolean isUniform() {
    return equalOrBothNonPositive(left, top) &&
        equalOrBothNonPositive(top, right) &&
        equalOrBothNonPositive(right, bottom);
  }

  public boolean isZero() {
    return left <= 0 && top <= 0 && right <= 0 && bottom <= 0;
  }

  public int countNonZero() {
    int i = 0;
    if (left > 0) {
      i++;
    }
    if (top > 0) {
      i++;
    }
    if (right > 0) {
      i++;
    }
    if (bottom > 0) {
      i++;
    }
    return i;
  }

  public void copyFrom(Margins source) {
    left = source.left;
    top = source.top;
    right = source.right;
    bottom = source.bottom;
  }

  /**
   * With two ids only left and top are read and right and bottom are reset to 0; otherwise ids[2]
   * and ids[3] must both exist.
   */
  public void loadFrom(Attributes a, int[] ids) {
    left = a.getFloatAt(ids[0]);
    top = a.getFloatAt(ids[1]);
    if (ids.length > 2) {
      right = a.getFloatAt(ids[2]);
      bottom = a.getFloatAt(ids[3]);
    } else {
      right = bottom = 0;
    }
  }

  /**
   * Copies the current margins to the attributes at the given IDs.
   *
   * @return {@code true} if the margins have been modified.
   */
  public boolean storeTo(ValueResolver a, int[] ids) {
    boolean changed = false;
    int pos = ids[0];
    if (pos != 0 && a.getFloatAt(pos) != left) {
      a.setFloatValue(pos, left);
      changed = true;
    }
    pos = ids[1];
    if (pos != 0 && a.getFloatAt(pos) != top) {
      a.setFloatValue(pos, top);
      changed = true;
    }
    if (ids.length > 2) {
      pos = ids[2];
      if (pos != 0 && a.getFloatAt(pos) != right) {
        a.setFloatValue(pos, right);
        changed = true;
      }
      pos = ids[3];
      if (pos != 0 && a.getFloatAt(pos) != bottom) {
        a.setFloatValue(pos, bottom);
        changed = true;
      }
    }
    return changed;
  }

  /** Facility method to return margins as the 4-float array. */
  public float[] toArray() {
    return new float[]{left, top, right, bottom};
  }

  public void add(Margins delta) {
    if (delta != null) {
      left += delta.left;
      top += delta.top;
      right += delta.right;
      bottom += delta.bottom;
    }
  }

  public void addToAll(float delta) {
    left += delta;
    top += delta;
    right += delta;
    bottom += delta;
  }

  /**
   * delta0 goes to left and top and delta1 to right and bottom; addPair(1, 2) on zeros gives (1,
   * 1, 2, 2).
   */
  public void addPair(float delta0, float delta1) {
    left += delta0;
    top += delta0;
    right += delta1;
    bottom += delta1;
  }

  /**
   * Unlike loadFrom, two ids leave right and bottom as they were instead of zeroing them.
   */
  public void addFrom(Attributes a, int[] ids) {
    left += a.getFloatAt(ids[0]);
    top += a.getFloatAt(ids[1]);
    if (ids.length > 2) {
      right += a.getFloatAt(ids[2]);
      bottom += a.getFloatAt(ids[3]);
    }
  }

  public void subtract(Margins delta) {
    if (delta != null) {
      left -= delta.left;
      top -= delta.top;
      right -= delta.right;
      bottom -= delta.bottom;
    }
  }

  /**
   * Non-positive sides become exactly 0 rather than being rounded.
   */
  public void roundTo(int digits) {
    left = (left > 0) ? ArrayUtil.roundTo(left, digits) : 0;
    top = (top > 0) ? ArrayUtil.roundTo(top, digits) : 0;
    right = (right > 0) ? ArrayUtil.roundTo(right, digits) : 0;
    bottom = (bottom > 0) ? ArrayUtil.roundTo(bottom, digits) : 0;
  }

  /**
   * Shifts each value one side on: (1, 2, 3, 4) becomes left 3, top 4, right 2, bottom 1.
   */
  public void rotate() {
    float t = right;
    right = top;
    top = bottom;
    bottom = left;
    left = t;
  }

  /**
   * A null Attributes gives all-zero margins instead of throwing.
   */
  public static Margins fromAttributes(Attributes a, int[] ids) {
    Margins result = new Margins();
    if (a != null) {
      result.loadFrom(a, ids);
    }
    return result;
  }
}
