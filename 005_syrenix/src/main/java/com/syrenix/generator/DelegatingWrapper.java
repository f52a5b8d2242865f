/*
 * Provides a generator node body that hands matching, matching with attribute application, and
 * counting to a Selector given at construction. The same object is passed to the MatchingBody
 * constructor cast to BorderedControl, so it has to be both. Before matching, the element context
 * is pushed onto the QueryContext; it is popped again only when the push reported success. A set
 * condition can settle evaluate by itself without asking the delegate.
 */
package com.syrenix.generator;

import com.syrenix.render.Selector;
import com.syrenix.render.QueryContext;
import com.syrenix.render.ElementNode;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.BorderedControl;

/*-----------------------------------------------------------------------------*
 | Body of a Generator Node which delegates the matching to another component. |
 *-----------------------------------------------------------------------------*/
final class DelegatingWrapper extends MatchingBody
{
    //-----------------------------------------------------------------------------

    private Selector delegate;
    //-----------------------------------------------------------------------------

    DelegatingWrapper (GeneratorContext ssp, Selector delegate)
    {
        //----- Call Ancestor Constructor -----
        super(ssp, (BorderedControl)delegate);

        // Every matching call goes through this field, and nothing here replaces it after
        // construction.
        this.delegate = delegate;
    }
    //-----------------------------------------------------------------------------

    @Override
    public boolean evaluate (QueryContext out, ElementNode eCtx)
                                                    throws GeneratorException
    {
        //----- Element Matching Section -----

        boolean result;

        // pushNode's result says whether a node was pushed. popNode is called only in that case,
        // so the stack stays balanced on both paths.
        if (out.pushNode(eCtx)) {

            if (condition != null) {
                // A non-zero condition result settles the outcome without the delegate: positive
                // means a match, negative means no match, and 0 falls through to delegate.matches.
                int evaluate = evaluateCondition(out);
                if (evaluate != 0) {
                    out.popNode();
                    return evaluate > 0 ? true: false;
                }
            }
            result = delegate.matches(out);

            out.popNode();
        }
        else {

            if (condition != null) {
                int evaluate = evaluateCondition(out);
                if (evaluate != 0) {
                    return evaluate > 0 ? true: false;
                }
            }
            result = delegate.matches(out);
        }

        return result;
    }
    //-----------------------------------------------------------------------------

    @Override
    public boolean evaluateAndApply (QueryContext out, ElementNode eCtx, boolean first)
                                                                throws GeneratorException
    {
        //----- Element Matching Section -----

        boolean result;

        if (appliesAttributes()) {
            // When this body applies attributes, the delegate is always told to start over,
            // whatever first the caller passed.
            first = true;
        }

        if (out.pushNode(eCtx)) {

            result = delegate.matchesIncluding(out, first);

            // Attributes are applied only after a successful match, while the element is still
            // pushed.
            if (result && appliesAttributes()) {
                //----- Apply Attributes of the Selected Element -----
                applyAttributes(out, false);
            }

            out.popNode();
        }
        else {
            result = delegate.matchesIncluding(out, first);

            if (result && appliesAttributes())
                applyAttributes(out, false);
        }

        return result;
    }
    //-----------------------------------------------------------------------------

    @Override
    public int render (QueryContext out) throws GeneratorException
    {
        // Counting goes straight to the delegate, with no push, condition or attribute step.
        return delegate.countMatches(out);
    }
    //-----------------------------------------------------------------------------
}
