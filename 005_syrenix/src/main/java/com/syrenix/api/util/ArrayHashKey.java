/*
 * Compound hash key over an array of values. The constructor computes the hash once from the
 * elements, and equals compares the hashes first and then the elements with Arrays.equals.
 */
package com.syrenix.api.util;

import com.syrenix.ui.ArrayUtil;

import java.util.Arrays;

/*
 * The Hash Key constituted by array of values. 
 */

public final class ArrayHashKey extends CompoundHashKey {
    
  private Object[] values;
    
  public ArrayHashKey(Object[] values)
  {
    if (values != null) {
      this.values = values;
      int h = 1,
      i = values.length;
      // Walks from the last element to the first, so {a, b} hashes to 31*(31*1 + b.hashCode()) +
      // a.hashCode(); null elements add 0.
      while (--i >= 0) {
        Object val = values[i];
        h = 31*h + ((val != null) ? val.hashCode() : 0);
      }
      hashValue = h;
    } else {
      // A null array is replaced by the empty array, and hashValue keeps its inherited 0.
      this.values = ArrayUtil.EMPTY_ARRAY;
    }
  }
    
  /**
   * Used by clone; the new key shares this key's array instance.
   */
  private ArrayHashKey(ArrayHashKey hk) {
    this.values    = hk.values;
    this.hashValue = hk.hashValue;
  }
    
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof ArrayHashKey)) return false;
        
    ArrayHashKey hk = (ArrayHashKey)obj;
        
    // Keys with different hashes are rejected before the element comparison.
    if (this.hashValue == hk.hashValue)
      return Arrays.equals(this.values, hk.values);
    else
      return false;
  }
    
  @Override
  public Object clone()
  { return new ArrayHashKey(this); }
    
  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
        
    buf.append("HashKey={ ");
        
    int len = values.length;
        
    for (int i = 0; i < len; i++) {
      if (i > 0) buf.append(", ");
      appendValue(buf, values[i]);
    }
    buf.append(" }");
        
    return buf.toString(); 
  }
}
