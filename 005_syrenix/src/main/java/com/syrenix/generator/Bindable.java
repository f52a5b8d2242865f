package com.syrenix.generator;

import com.syrenix.render.Selector;
import com.syrenix.api.generator.GeneratorException;

/**
 * A Selector that can also be bound to a Body.
 */
public
    interface Bindable extends Selector
{
    //----------------------------------------------------------------
    // Binds the component to the given body.
    public void bind (Body text) throws GeneratorException;


    //----------------------------------------------------------------
    public boolean isReady();
}
