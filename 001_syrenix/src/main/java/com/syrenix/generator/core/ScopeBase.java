package com.syrenix.generator.core;

import com.syrenix.template.BorderedElement;

/**
 * Keeps the template model as a BorderedElement in owner4, besides passing it to QueryElement.
 */
abstract class ScopeBase extends QueryElement
{
    ScopeBase(KitGenerator owner, BorderedElement userModel)
    {
        super(owner, userModel);
        owner4 = userModel;
    }

    protected BorderedElement owner4;
} // class ScopeBase
