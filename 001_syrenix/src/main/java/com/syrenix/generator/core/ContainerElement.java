/*
 * Group template element paired with a NullSelector renderer. Setup initializes the group before
 * the renderer, and flags the renderer as having formulas when the renderer finds an enabled
 * child. It also hands out a lazily created ListMarker and builds selector rules only when the
 * renderer has any, returning null otherwise.
 */
package com.syrenix.generator.core;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;
import com.syrenix.template.GroupElement;
import com.syrenix.template.ListMarker;

public final class ContainerElement extends GroupElement implements RendererHolder {

    private NullSelector renderer;

    private ListMarker helper = null;

    public ContainerElement(KitGenerator stockSet) {
        renderer = new NullSelector(stockSet, this);
    }

    /*override*/
    public QueryElement getRenderer() {
        return renderer;
    }

    /*override*/
    public void setup() throws SyreNixException {
        // While the flag is set, neither the group nor its renderer is initialized.
        if (isEnabledFlag())
            return;

        super.setup();
        renderer.initialize();

        if (renderer.hasEnabledChild(getChildren()))
            renderer.hasFormulas = true;
    }

    ListMarker getHelper() {
        if (helper == null)
            helper = new ListMarker(this);
        return helper;
    }

    SelectorRule[] buildItems(GeneratorContextImpl context) throws GeneratorException {
        return renderer.hasRules() ? renderer.buildRules(context, false) : null;
    }
}
