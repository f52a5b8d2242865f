/*
 * Spacer template element with a ContextElement renderer whose evaluator methods all delegate to
 * its area, which is cast to MatchSplitBlock. Initialization runs only for resolved elements
 * without the enabled flag. It marks the renderer as having formulas when the element is listed,
 * or when an enabled child is found in the area after the renderer initializes.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.Spacer;

public final class TableElement extends Spacer implements RendererHolder, ElementEvaluator {

    private KitGenerator generator;

    private ContextElement renderer;

    public TableElement(KitGenerator stockSet) {
        super(stockSet);
        generator = stockSet;
        renderer = new ContextElement(stockSet, this);
    }

    /*override*/
    public QueryElement getRenderer() {
        return renderer;
    }

    /*override*/
    public void initialize() throws SyreNixException {
        if (isEnabledFlag() || !isResolved())
            return;

        if (isListed())
            renderer.hasFormulas = true;

        super.initialize();
        renderer.initialize();

        if (renderer.hasEnabledChild(getArea()))
            renderer.hasFormulas = true;
    }

    /*override*/
    public boolean matches(GeneratorContextImpl gce) throws GeneratorException {
        // A ClassCastException results if the area is not a MatchSplitBlock.
        return ((MatchSplitBlock)getArea()).evaluateNew(gce);
    }

    /*override*/
    public boolean matchesFlag(GeneratorContextImpl gce, boolean useMark) throws GeneratorException {
        return ((MatchSplitBlock)getArea()).evaluateWith(gce, useMark);
    }

    /*override*/
    public int countMatches(GeneratorContextImpl gce) throws GeneratorException {
        return ((MatchSplitBlock)getArea()).renderWithCount(gce);
    }
}
