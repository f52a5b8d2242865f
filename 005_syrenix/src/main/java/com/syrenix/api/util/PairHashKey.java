/*
 * Compound key of exactly two values, either of which may be null. The hash is computed whenever
 * the pair is set, and equals checks the hash before comparing both values with equals.
 */
package com.syrenix.api.util;

/**
 * Pair of values used as Hash Key.
 */
public final class PairHashKey extends CompoundHashKey {
    
  /**
   * Key of two nulls; its hash is 31*(31*1 + 0) + 0 = 961.
   */
  public static final PairHashKey EMPTY_KEY = new PairHashKey();
    
  private Object first,
                 second;
    
  public PairHashKey()
  { setPair(null, null); }
    
  public PairHashKey(Object first, Object second)
  {
    this.first  = first;
    this.second = second;
        
    int h = 1;
    // Second is mixed in before first, matching the back-to-front walk in ArrayHashKey, so
    // PairHashKey(a, b) and an ArrayHashKey of {a, b} get the same hash. They never compare equal,
    // because each equals accepts only its own class.
    h = 31*h + ((second != null) ? second.hashCode() : 0);
    h = 31*h + ((first != null) ? first.hashCode() : 0);
    hashValue = h;
  }
    
  private PairHashKey(PairHashKey hk) {
    this.first     = hk.first;
    this.second    = hk.second;
    this.hashValue = hk.hashValue;
  }
    
  /**
   * Reuses this key for a new pair, recomputes the hash and returns this for chaining. A key
   * changed this way while it sits in a hash table is then looked up under the new hash, not the
   * one it was stored with.
   */
  public PairHashKey setPair(Object first, Object second)
  {
    this.first  = first;
    this.second = second;
        
    int h = 1;
    h = 31*h + ((second != null) ? second.hashCode() : 0);
    h = 31*h + ((first != null) ? first.hashCode() : 0);
    hashValue = h;
        
    return this;
  }
    
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof PairHashKey)) return false;
        
    PairHashKey hk = (PairHashKey)obj;
        
    // Two null firsts, or two null seconds, count as equal; a null on only one side does not.
    if (this.hashValue == hk.hashValue) {
      return
      (      ( (this.first != null) ?  this.first.equals(hk.first)  : (hk.first == null) ) &&
       ((this.second != null) ? this.second.equals(hk.second) : (hk.second == null)) );
    } else return false;
  }
    
  @Override
  public Object clone()
  { return new PairHashKey(this); }
    
  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
        
    buf.append("HashKey={ ");
    appendValue(buf, first);
    buf.append(", ");
    appendValue(buf, second);
    buf.append(" }");
        
    return buf.toString(); 
  }
}
