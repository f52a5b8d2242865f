package com.syrenix.generator;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.VerticalSpacer;

/**
 * Its section is a NoOpResult, which initialize prepares only when isEnabled() is false.
 */
final public class ViewElement extends VerticalSpacer implements SectionProvider {

    private NoOpResult view;

    public ViewElement(TemplateGenerator context) {
        this.view = new NoOpResult(context, this);
    }

    public AttributeItem getSection() {
        return this.view;
    }

    public void initialize() throws SyreNixException {
        if(!isEnabled()) {
            super.initialize();
            this.view.initialize();
        }
    }

}
