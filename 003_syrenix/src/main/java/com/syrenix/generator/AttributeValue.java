/*
 * Iterates the FieldAttribute items of a parent iterator and recycles instances through
 * GenerationContext.tablePool. The obtain methods take a pooled object or build one, then start it
 * as a child, and release hands it back to the pool.
 */
package com.syrenix.generator;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GeneratorException;

public class AttributeValue extends ItemIterator {

    private AttributeValue() {
    }

    static AttributeValue obtain(ItemIterator parent) {
        // A null from the pool means it is empty, so a new instance is built.
        AttributeValue obj = (AttributeValue)GenerationContext.tablePool.pop();
        if(obj == null) obj = new AttributeValue();
        obj.startChild(parent);
        return obj;
    }

    static AttributeValue obtainWithRecord(ItemIterator parent,
                                           FieldAttribute attribute) {
        AttributeValue obj = (AttributeValue)GenerationContext.tablePool.pop();
        if(obj == null) obj = new AttributeValue();
        obj.startChildWith(parent, attribute);
        return obj;
    }

    /**
     * Recycles each held FieldAttribute from the last index down, then drops the array so no stale
     * items remain.
     */
    void initItems() {
        if(this.items != null) {
            int index = count;
            while(--index >= 0) {
                ((FieldAttribute)items[index]).recycle();
            }
            items = null;
        }
    }

    void release() {
        // Parent cleanup runs before the push.
        super.release();
        GenerationContext.tablePool.push(this);
    }

    FieldAttribute getNodeValue() {
        return (FieldAttribute)currentItem;
    }

    public GOMAttribute getAttr() {
        return (GOMAttribute)currentItem;
    }

    /**
     * A DSMException from getFullValue is rethrown wrapped in a GeneratorException.
     */
    public Object getValue() throws GeneratorException {
        try {
            return ((FieldAttribute)currentItem).getFullValue(context);
        } catch(DSMException fe) {
            throw new GeneratorException(fe);
        }
    }
}
