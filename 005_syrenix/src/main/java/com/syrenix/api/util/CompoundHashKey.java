/*
 * Base class for hash keys built from several values. Subclasses fill hashValue from their values,
 * and hashCode returns it unchanged. createInstance picks the pair form or the array form from the
 * number of values.
 */
package com.syrenix.api.util;

/**
 * The base class for compound hash key stored in Hash Table.
 */
public abstract class CompoundHashKey {

  public static final Class CLASS = CompoundHashKey.class;
        
  protected int hashValue = 0;

  protected CompoundHashKey() { }

  public static CompoundHashKey createInstance(Object[] values)
  {
    if (values != null) {
      // Exactly two values go to PairHashKey; null, or any other length including zero, goes to
      // ArrayHashKey.
      if (values.length == 2) return new PairHashKey(values[0], values[1]);
    }
    return new ArrayHashKey(values);
  }
    
  @Override
  public final int hashCode()
  { return hashValue; }
    
  @Override
  public abstract Object clone();
    
  protected void appendValue(StringBuffer buf, Object value)
  {
    // Strings are quoted, and null appends the text null through StringBuffer.append.
    if (value instanceof String) buf.append('"').append((String)value).append('"');
    else if (value != null)      buf.append(value.toString());
    else                         buf.append((String)null);
  }
}
