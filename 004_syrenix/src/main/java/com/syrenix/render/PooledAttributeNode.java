/*
 * Pooled attribute iterator over DocAttribute items, built either under a parent iterator or
 * around one attribute value. release() returns the held attributes to their own pool, while
 * clear() returns this node to attributeNodePool. getValue reads the current attribute's full
 * value.
 */
package com.syrenix.render;

import com.syrenix.api.dsm.DSMException;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GeneratorException;

/**
 * Attribute iterator recycled through GenerationSession.attributeNodePool. clear() pushes it back to the pool, so
 * nothing may use it after clear().
 */
public class PooledAttributeNode extends ItemIterator {

    private PooledAttributeNode() {
    }

    /**
     * Takes a pooled node or allocates one, then links it to the given parent.
     */
    static PooledAttributeNode wrapAttribute(ItemIterator parent) {
        PooledAttributeNode obj = (PooledAttributeNode) GenerationSession.attributeNodePool.pop();
        if (obj == null) {
            obj = new PooledAttributeNode();
        }
        obj.setParent(parent);
        return obj;
    }

    static PooledAttributeNode wrapAttributeValue(ItemIterator parent,
            DocAttribute attr) {
        PooledAttributeNode obj = (PooledAttributeNode) GenerationSession.attributeNodePool.pop();
        if (obj == null) {
            obj = new PooledAttributeNode();
        }
        obj.setParentItem(parent, attr);
        return obj;
    }

    /**
     * Releases the items from the last down to index 0 and then drops the array, so a second call
     * does nothing; every item must be a DocAttribute.
     */
    void release() {
        if (items != null) {
            int n = numItems;
            while (--n >= 0) {
                ((DocAttribute) items[n]).release();
            }
            items = null;
        }
    }

    void clear() {
        super.clear();

        // add itself to the pool
        GenerationSession.attributeNodePool.push(this);
    }

    DocAttribute getResult() {
        return (DocAttribute) currentItem;
    }

    public GOMAttribute getAttr() {
        return (GOMAttribute) currentItem;
    }

    /**
     * DSM failures surface as GeneratorException; the iterator's own context is passed as the GOM
     * context.
     */
    public Object getValue() throws GeneratorException {
        try {
            return ((DocAttribute) currentItem).getFullValue(context);
        } catch (DSMException e) {
            throw new GeneratorException(e);
        }
    }

}
