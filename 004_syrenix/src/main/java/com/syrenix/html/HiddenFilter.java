/*
 * Overrides three property lookups so that, while hidden is set, any property id whose bits under
 * mask 0x7f000000 equal the fixed group value reports no value, no binding and no template
 * property. In every other case the superclass answers.
 */
package com.syrenix.html;

import com.syrenix.element.DocTemplate;
import com.syrenix.render.PrioritizedItem;

/**
 * Hides the properties of one property group while the hidden flag is set.
 */
public final class HiddenFilter extends PrioritizedItem
{
    boolean hidden = false;

    public final boolean hasValue(int propertyId)
    {
        if(hidden && (propertyId & 0x7f000000) == 33554432) return false;
        return super.hasValue(propertyId);
    }

    public final boolean isBound(int propertyId)
    {
        if(hidden && (propertyId & 0x7f000000) == 33554432) return false;
        return super.isBound(propertyId);
    }

    public final boolean hasPropertyWith(int propertyId, DocTemplate template)
    {
        if(hidden && (propertyId & 0x7f000000) == 33554432) return false;
        return super.hasPropertyWith(propertyId, template);
    }
}
