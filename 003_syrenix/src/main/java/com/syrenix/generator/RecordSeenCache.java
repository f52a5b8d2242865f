/*
 * A pooled iterator that holds FieldAttribute records by name for the item it currently stands on.
 * setCurrentItem and release clear the map, so containsRecord only answers for the current item.
 * Instances are taken from GenerationContext.arrayPool through ofSource or ofRecord and returned
 * to it by release. getContext and getElement fall back to context when no current item is set.
 */
package com.syrenix.generator;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GeneratorException;

import java.util.HashMap;

/**
 * Keeps the {@link FieldAttribute records} seen for the current
 * item, by name.
 */
public final class RecordSeenCache extends ItemIterator {

    /**
     * Keyed by record.getName(); adding a second record with the same name replaces the first.
     */
    private HashMap entriesByName=new HashMap();

    private RecordSeenCache() {}

    /**
     * Get an instance of RecordSeenCache from the pool.
     */
    static RecordSeenCache ofSource(ItemIterator root) {
        // pop can return null when the pool is empty, and then a new instance is built.
        RecordSeenCache node=(RecordSeenCache)GenerationContext.arrayPool.pop();
        if (node==null) {
            node=new RecordSeenCache();
        }
        node.startChild(root);
        return node;
    }

    /**
     * Unlike ofSource, this starts from the generator context instead of a parent iterator and
     * uses node as the fallback context element.
     */
    static RecordSeenCache ofRecord(GeneratorContext root, ElementNode node) {
        RecordSeenCache cache=(RecordSeenCache)GenerationContext.arrayPool.pop();
        if (cache==null) {
            cache=new RecordSeenCache();
        }
        cache.start(root);
        cache.setContext(node);
        return cache;
    }

    /**
     * Walks the held items from last to first, decrements each refCount, recycles those that reach
     * zero, then drops the array.
     */
    void initItems() {
        if (items!=null) {
            //Dereference the items in this child
            int i=count;
            while ( --i >= 0) {
                ElementNode item=(ElementNode)items[i];
                if (--item.refCount<=0) {
                    item.recycle();
                }
            }
            items=null;
        }
    }

    /**
     * The map is cleared before the instance is pushed, so a reused instance starts empty.
     */
    void release() {
        super.release();
        entriesByName.clear();
        GenerationContext.arrayPool.push(this);
    }

    /**
     * Moving to another item forgets the records seen for the previous one.
     */
    void setCurrentItem(Object obj) {
        super.setCurrentItem(obj);

        if (entriesByName!=null) {
            entriesByName.clear();
        }
    }

    boolean containsRecord(FieldAttribute record) {
        return entriesByName.get(record.getName())!=null;
    }

    void addRecord(FieldAttribute record) {
        entriesByName.put(record.getName(), record);
    }

    ElementNode getContext() {
        return (currentItem!=null) ? (ElementNode)currentItem : context;
    }

    public GOMElement getElement() {
        return (currentItem!=null) ? (GOMElement)currentItem : context;
    }

    /**
     * The full value comes from the current item, or from context when there is none; DSMException
     * is rethrown as GeneratorException.
     */
    public Object getValue() throws GeneratorException {
        try {
            return getElement().getFullValue(renderer);
        } catch (DSMException unaccepted) {
            throw new GeneratorException(unaccepted);
        }
    }
}
