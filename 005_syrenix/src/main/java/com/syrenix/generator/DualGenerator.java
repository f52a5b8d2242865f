/*
 * Defines an iterator node that acts as its own Selector. Its body is an ExpressionWrapper built
 * around this node, and each of the three matching methods forwards to an ElementMatcher created
 * from getIterator(). prepare links the two: it initializes the wrapper, marks it for full
 * evaluation and binds the matcher to it. prepare does nothing when the node is disabled or has no
 * source.
 */
package com.syrenix.generator;

import com.syrenix.render.Selector;
import com.syrenix.render.QueryContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.ControlElement;

/*-----------------------------------------------------------------------------*
 | Iterator node whose matching is done by an ElementMatcher.                  |
 *-----------------------------------------------------------------------------*/
public final class DualGenerator

    // Extends ...
    extends ControlElement

    //Implements ...
    implements BodyHolder, Selector
{
    private ExpressionWrapper controller;
    private ElementMatcher matcher;

    //----------------------------------------------------
    public DualGenerator(GeneratorContext ssp) {
        controller = new ExpressionWrapper(ssp, this);
        // The matcher is built from getIterator() during construction, before prepare has run.
        matcher = new ElementMatcher(getIterator(), ssp);
    }
    //--------------------------------------------------------------------------
    public Body getBody() {
        return controller;
    }
    //--------------------------------------------------------------------------
    @Override
    public void prepare() throws SyreNixException
    {
        if (isDisabled() || !hasSource())  return;

        //-----------------------------------------------------
        super.prepare();

        // The wrapper is initialized before the matcher is bound to it.
        controller.initialize();

        // With fullEvaluation set, AbstractEvaluator.evaluateNodes runs this node's full
        // evaluation instead of only its output check.
        controller.fullEvaluation = true;
        matcher.bind(controller);
    }

    //--------------------------------------------------------------------------
    public boolean matches(QueryContext out) throws GeneratorException {
        return matcher.matches(out);
    }
    //--------------------------------------------------------------------------
    public boolean matchesIncluding(QueryContext out, boolean reset) throws GeneratorException {
        return matcher.matchesIncluding(out, reset);
    }
    public int countMatches(QueryContext out) throws GeneratorException {
        return matcher.countMatches(out);
    }
}
