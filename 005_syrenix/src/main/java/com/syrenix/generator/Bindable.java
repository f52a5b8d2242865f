package com.syrenix.generator;

import com.syrenix.api.generator.GeneratorException;

/**
 * A Matchable that can also be bound to a Body.
 */
public
    interface Bindable extends Matchable
{
    //----------------------------------------------------------------
    // Binds the component to the given body.
    public void bind (Body text) throws GeneratorException;


    //----------------------------------------------------------------
    public boolean isReady();
}
