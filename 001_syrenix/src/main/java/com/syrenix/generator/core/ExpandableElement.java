/*
 * Section template element that owns a RuleMatcher renderer. Initialization runs only for resolved
 * elements without the enabled flag. It marks the renderer as having formulas when the section is
 * listed, then initializes the section before its renderer.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.template.Section;

public final class ExpandableElement extends Section implements RendererHolder {

    private KitGenerator generator;

    private RuleMatcher renderer;

    public ExpandableElement(KitGenerator stockSet) {
        generator = stockSet;
        renderer = new RuleMatcher(stockSet, this);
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
    }
}
