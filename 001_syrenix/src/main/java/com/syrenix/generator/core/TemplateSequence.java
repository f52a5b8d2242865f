/*
 * Combines an ordered list of SortKey objects into one composite sort key. extractKey asks every
 * item for its value and packs the values into an Object[] in item order. compareKeys walks two
 * such arrays from the first item and returns the first non-zero comparison, so earlier items take
 * precedence. collectInto passes the handler to each item, last item first, and equals compares
 * the inherited state before comparing the items pairwise.
 */
package com.syrenix.generator.core;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.api.template.TemplateInfo;
import com.syrenix.elements.ElementType;

import java.util.Vector;

public final class TemplateSequence extends SortElement
{
    /**
     * Index 0 is the primary key; createSortKey hands out that first item.
     */
    private SortKey[] items;

    public TemplateSequence()
    {
        items = new SortKey[0];
    }


    public TemplateSequence(SortKey key)
    {
        items = new SortKey[]{ key};
        // Copies the key's distinct flag into the inherited field; the other two constructors do
        // not set it.
        distinct = key.distinct;
    }

    public TemplateSequence(Vector _items)
    {
        // Throws ArrayStoreException if the Vector holds anything that is not a SortKey.
        items = (SortKey[])_items.toArray(new SortKey[_items.size()]);
    }

    public SortKey[] getItems()
    {
        return items;
    }

    public boolean equals(Object other)
    {
        if(! (other instanceof TemplateSequence))
        {
            return false;
        }

        if(! super.equals(other))
        {
            return false;
        }

        TemplateSequence parsEqObject = (TemplateSequence)other;

        if(items.length != parsEqObject.items.length)
        {
            return false;
        }

        int l = items.length;

        // Compares pairs from the last item back to the first; the lengths were already checked
        // equal, so every index is valid on both sides.
        while(--l >= 0)
        {
            if(! items[l].equals(parsEqObject.items[l]))
            {
                return false;
            }
        }

        return true;
    }

    public SortKey createSortKey()
    {
        SortKey result;

        if(items.length > 0)
        {
            // Returns the stored first item itself, not a copy, and overwrites its distinct flag
            // with this sequence's flag, so items[0] shows the change afterwards; any further
            // items play no part in the result.
            result = items[0];
            result.distinct = distinct;
        }
        else
        {
            // An empty sequence yields a new default SortKey.
            result = new SortKey();
        }

        return result;
    }

    public TemplateSequence getOrderSpec()
    {
        return this;
    }

    void collectInto(QueryHandler _handler, ElementType _parentType, TemplateInfo _ti)
                                                                                    throws GeneratorException
    {
        for(int i = items.length; --i >= 0;)
        {
            items[i].collectInto(_handler, _parentType, _ti);
        }
    }

    Object extractKey(GeneratorContextImpl _gctx, TemplateInfo _ti)
                                                                   throws GeneratorException, DSMException
    {
        Object[] key = new Object[items.length];

        // Slot i holds item i's value, and compareKeys depends on that alignment.
        for(int i = key.length; --i >= 0;)
        {
            key[i] = items[i].extractKey(_gctx, _ti);
        }

        return key;
    }

    int compareKeys(Object k1, Object k2)
    {
        Object[] v1 = (Object[])k1;
        Object[] v2 = (Object[])k2;

        // Lexicographic order: for keys {"a", 3} and {"a", 7}, item 0 returns 0 and item 1
        // decides. Both arrays need at least items.length entries, as extractKey builds them.
        for(int i = 0, l = items.length; i < l; i++)
        {
            int result = items[i].compareKeys(v1[i], v2[i]);

            if(result != 0)
            {
                return result;
            }
        }

        return 0;
    }
}
