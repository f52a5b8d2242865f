/*
 * Defines a call-template node whose body is an AlternativeFormulaExpression built around this
 * node and an ElementMatcher created from getCallSettings(). prepare does nothing for a disabled
 * node; otherwise it runs the inherited preparation and then initializes that body. Unlike
 * DualGenerator, it neither checks for a source nor sets fullEvaluation.
 */
package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.CallTemplateControl;

/*-----------------------------------------------------------------------------*
 | Call template node whose body matches elements with an ElementMatcher.      |
 *-----------------------------------------------------------------------------*/
public final class SimpleGenerator

    // Extends ...
    extends CallTemplateControl

    // Implements ...
    implements BodyHolder
{
    private AlternativeFormulaExpression controller;


    //------------------------------------------------
    public SimpleGenerator (GeneratorContext ssp)
    {
        super();
        // The matcher is created from getCallSettings() during construction, after super() has
        // run.
        controller = new AlternativeFormulaExpression(ssp, this,
                                        new ElementMatcher(getCallSettings(), ssp));
    }
    //------------------------------------------------
    public Body getBody() {
        return controller;
    }
    //------------------------------------------------
    @Override
    public void prepare() throws SyreNixException
    {
        if (isDisabled())   return;

        //-----------------------------------------------------
        super.prepare();

        // The body is initialized only after the superclass preparation has completed.
        controller.initialize();
    }
}
