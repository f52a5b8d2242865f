package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.template.Section;

public final class ExpandableElement extends Section implements RendererHolder {

    private KitGenerator generator2;

    private RuleMatcher renderer2;

    public ExpandableElement(KitGenerator stockSet) {
        generator2 = stockSet;
        renderer2 = new RuleMatcher(stockSet, this);
    }

    /*override*/
    public QueryElement getRenderer() {
        return renderer2;
    }

    /*override*/
    public void initialize() throws SyreNixException {
        // Setup is skipped when the flag is set or the section is unresolved.
        if (isEnabledFlag() || !isResolved())
            return;

        // A listed section gets hasFormulas before setup, whatever its children are.
        if (isListed())
            renderer2.hasFormulas = true;

        super.initialize();
        renderer2.initialize();
    }
}
