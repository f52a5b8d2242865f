/*
 * Defines a section node whose matching and counting are carried out by its target, cast to
 * FilterNode. Its body is a DelegatingWrapper that has this node as its Selector, so a body call
 * such as evaluate reaches matches here and then evaluateIn on the target. prepare initializes the
 * wrapper and requests full evaluation when the wrapper says the target needs it. When the wrapper
 * has links to resolve, countMatches also installs link areas on the current text element while
 * the target counts.
 */
package com.syrenix.generator;

import com.syrenix.render.Selector;
import com.syrenix.render.Target;
import com.syrenix.render.QueryContext;
import com.syrenix.render.AbstractElementGenerator;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.element.Section;

/*-----------------------------------------------------------------------------*
 | Node that delegates its matching and rendering to its target filter node.   |
 *-----------------------------------------------------------------------------*/
public final class WrappedGenerator

    // Extends ...
    extends Section

    // Implements ...
    implements BodyHolder, Selector
{
    //-----------------------------------------------------------------------------

    private DelegatingWrapper wrapper;
    //-----------------------------------------------------------------------------

    public WrappedGenerator (GeneratorContext ssp)
    {
        super(ssp);

        // The wrapper is given this node as its Selector, so its matching calls come back to the
        // methods below, which forward to the target.
        wrapper = new DelegatingWrapper(ssp, this);
    }
    //-----------------------------------------------------------------------------

    public Body getBody()
    {
        return wrapper;
    }
    //-----------------------------------------------------------------------------

    @Override
    public void prepare() throws SyreNixException
    {
        if (isDisabled())   return;

        //-----------------------------------------------------
        super.prepare();

        wrapper.initialize();

        // fullEvaluation is only switched on here, never cleared.
        if (wrapper.needsFullEvaluation(getTarget())) {
            wrapper.fullEvaluation = true;
        }
    }
    //-----------------------------------------------------------------------------

    public boolean matches(QueryContext out) throws GeneratorException {
        return ((FilterNode)getTarget()).evaluateIn(out);
    }
    //-----------------------------------------------------------------------------

    public boolean matchesIncluding(QueryContext out, boolean reset) throws GeneratorException {
        return ((FilterNode)getTarget()).evaluateWith(out, reset);
    }
    //-----------------------------------------------------------------------------

    public int countMatches(QueryContext out) throws GeneratorException
    {
        // Link areas are used only when the wrapper has links and the current text element is
        // enabled; otherwise the target is counted directly.
        if (wrapper.links != null && out.textElement.enabled) {

            Target[] refAreas = wrapper.resolveLinks(out);

            if (refAreas != null) {
                // Here out.textElement is cast to AbstractElementGenerator.
                AbstractElementGenerator dTE = (AbstractElementGenerator)out.textElement;
                // The generator's flags are read before the areas are added and are then combined
                // with the target's count result.
                int flags = dTE.getFlags();

                dTE.addLinkAreas(refAreas, false);

                flags |= ((FilterNode)getTarget()).countIn(out);

                // The areas are removed right after counting, so they cover only this target's
                // output.
                dTE.removeLinkAreas(refAreas);

                return flags;
            }
        }
        // Also reached when resolveLinks returns null.
        return ((FilterNode)getTarget()).countIn(out);
    }
    //-----------------------------------------------------------------------------
}
