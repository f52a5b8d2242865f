package com.syrenix.render;

import com.syrenix.element.BaseElement;

abstract class ContextElementBase extends ElementQueryBase {

    protected BaseElement baseElement;

    /**
     * Constructs a section for the given element.
     * @param context the generator context.
     * @param baseElement the source BaseElement used for compilation of this section.
     */
    ContextElementBase(AbstractGenerator context, BaseElement baseElement) {
        super(context, baseElement);
        // The same element as in ElementQueryBase, also kept with its BaseElement type.
        this.baseElement = baseElement;
    }
}
