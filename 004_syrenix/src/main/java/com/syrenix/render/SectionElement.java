/*
 * Params-table element that owns an EmptyIndex section node created in the constructor and exposes
 * it through Sectioned. resolve() prepares that node and marks it conditional when the params list
 * has an else branch. collectChildren delegates to the node's filters.
 */
package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.generator.GeneratorException;

public final class SectionElement extends com.syrenix.element.ParamsTable
        implements Sectioned {

    private EmptyIndex sectionNode;
    private com.syrenix.element.ListMarker helper = null;

    public SectionElement(AbstractGenerator g) {
        this.sectionNode = new EmptyIndex(g, this);
    }
    
    public ElementQueryBase getSection() {
        return sectionNode;
    }
    
    public void resolve() throws SyreNixException {
        if (isVisible()) {
            return;
        }

        super.resolve();

        sectionNode.prepare();
        if (sectionNode.hasElseBranch(getParamsList())) {
            sectionNode.conditional = true;
        }
    }

    com.syrenix.element.ListMarker getHelper() {
        // Created lazily on first use and reused afterwards.
        if (helper == null) {
            helper = new com.syrenix.element.ListMarker(this);
        }
        return helper;
    }

    GeneratorTarget[] collectChildren(QueryContext qc)
            throws GeneratorException {
        // Returns null, not an empty array, when the section node has no filters.
        return sectionNode.hasFilters() ? sectionNode.collectFilters(qc, false) : null;
    }
    
}
