package com.syrenix.api.util;

/**
 * A specialized CompoundHashKey that represents a pair of object used as
 * key elements of an hash table.
 *
 * @see CompoundHashKey
 */
public final class PairHashKey
        extends CompoundHashKey
{

/**
 * This is a shared instance, and set() changes it in place for every holder.
 */
public static final
       PairHashKey  EMPTY = new PairHashKey();

    private Object first;
    private Object second;

    /** Default constructor; both values are null. */
    public PairHashKey()
    {
        set(null, null);
    }

    /** Initializing Constructor. */
    public PairHashKey(Object a, Object b)
    {
        first = a;
        second = b;
        //hashcode combines the second and then the first value's hashcode
        int h = 1;
        // Hashes the second value first, then the first, matching ArrayHashKey's last-to-first
        // order.
        h = 31 * h + (b != null ? b.hashCode() : 0);
        h = 31 * h + (a != null ? a.hashCode() : 0);
        hash = h;
    }

    /** Copy contructor. */
    private PairHashKey(PairHashKey key){

        first = key.first;
        second = key.second;
        hash = key.hash;
    }

    /** Initialises the key values
     * @param a The first value
     * @param b The second value
     * @return This object
     */
    public PairHashKey set(Object a, Object b)
    {
        // Recomputes the hash. A key changed this way while it sits in a hash table can no longer
        // be found there.
        first = a;
        second = b;
        
        int h = 1;
        h = 31 * h + (b != null ? b.hashCode() : 0);
        h = 31 * h + (a != null ? a.hashCode() : 0);
        hash = h;

        return this;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof PairHashKey))
            return false;

        PairHashKey key = (PairHashKey )o;
        // A null element matches only null.
        return hash == key.hash
               && (first != null ? first.equals(key.first)
                                 : key.first == null)
               && (second != null ? second.equals(key.second)
                                  : key.second == null);
        //should correctly handle nulls

    }

    public Object clone()
    {
        return new PairHashKey(this);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("HashKey={ ");
        appendValue(sb, first);
        sb.append(", ");
        appendValue(sb, second);
        sb.append(" }");
        return sb.toString();
    }
}
