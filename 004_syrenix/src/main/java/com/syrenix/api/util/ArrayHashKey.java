package com.syrenix.api.util;

import com.syrenix.ui.ArrayUtil;

import java.util.Arrays;

/**
 * A CompoundHashKey that represents an ordered list of objects.
 *
 * @see CompoundHashKey
 */
public final class ArrayHashKey
        extends CompoundHashKey
{
    private Object values[];

    /** Initializing constructor.
     * @param values Array of objects that identify the hash key
     */
    public ArrayHashKey(Object values[])
    {
        if (values != null){//set key as given
            // The array is kept, not copied. Changing its elements later leaves the stored hash
            // stale.
            this.values = values;
            //hashcode combines the values' hashcodes, last to first
            int h = 1;
            // Walks from last to first. For {a, b}, h = 31 * (31 + b.hashCode()) + a.hashCode(),
            // the same value PairHashKey gives for (a, b).
            for (int i = values.length; --i >= 0; ){
                Object value = values[i];
                h = 31 * h + (value != null ? value.hashCode() : 0);
            }
            hash = h;
        }
        else
            this.values = ArrayUtil.EMPTY_ARRAY;//inits to an empty array
    }

    /** Copy contructor. */
    private ArrayHashKey(ArrayHashKey key){

        // The copy shares the values array with the source key.
        this.values = key.values;
        hash = key.hash;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof ArrayHashKey))
            return false;
        ArrayHashKey key = (ArrayHashKey )o;
        // Comparing hashes first skips the element walk for most unequal keys.
        return hash == key.hash && Arrays.equals(values, key.values);
    }

    public Object clone()
    {
        return new ArrayHashKey(this);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("HashKey={ ");
        for (int i = 0; i < values.length; i++){
            if (i > 0)
                sb.append(", ");
            appendValue(sb, values[i]);
        }
        sb.append(" }");
        return sb.toString();
    }
}
