package com.syrenix.generator.core;

import com.syrenix.template.BorderedElement;

/**
 * Keeps the template model as a BorderedElement in borderedElement, besides passing it to QueryElement.
 */
abstract class ScopeBase extends QueryElement
{
    ScopeBase(KitGenerator owner, BorderedElement userModel)
    {
        super(owner, userModel);
        borderedElement = userModel;
    }

    protected BorderedElement borderedElement;
} // class ScopeBase
