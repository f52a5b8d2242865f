/*
 * Item iterator that carries one DocAttribute as its result and is recycled through the
 * session-wide attributePool. obtain reuses a pooled instance, or creates one when the pool gives
 * null, then binds the parent and attribute. clear resets the instance and pushes it back onto the
 * pool, while release only drops its items.
 */
package com.syrenix.render;

import com.syrenix.api.generator.GOMAttribute;

public final class PooledAttribute extends ItemIterator {
    private DocAttribute attribute = null;

    private PooledAttribute() {
    }

    static PooledAttribute obtain(ItemIterator parent, DocAttribute scope) {
        PooledAttribute qi = (PooledAttribute) GenerationSession.attributePool.pop();
        if (qi == null) {
            qi = new PooledAttribute();
        }
        qi.setParent(parent);
        qi.attribute = scope;
        return qi;
    }

    void release() {
        items = null;
    }

    void clear() {
        super.clear();
        attribute = null;
        GenerationSession.attributePool.push(this);
    }

    DocAttribute getResult() {
        return attribute;
    }

    public GOMAttribute getAttr() {
        return attribute;
    }

    public Object getValue() {
        return currentItem;
    }
}
