package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.SsCallControl;

/**
 * Wraps an EmbeddedSection around a StockSection2 built from getState(). initialize prepares it
 * only when isEnabled() is false.
 */
final public class EmbeddedElement extends SsCallControl implements SectionProvider {

    private EmbeddedSection embedded;

    public EmbeddedElement(TemplateGenerator context) {
        this.embedded = new EmbeddedSection(context, this, new StockSection2(this.getState(), context));
    }

    public AttributeItem getSection() {
        return this.embedded;
    }

    public void initialize() throws SyreNixException {

        if(this.isEnabled()) return;

        super.initialize();
        this.embedded.prepare();
    }

}
