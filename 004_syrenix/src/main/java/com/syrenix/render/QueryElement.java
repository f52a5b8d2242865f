package com.syrenix.render;

import com.syrenix.api.SyreNixException;
import com.syrenix.element.ImageElement;

/**
 * Its section is an EmptyIndex, which resolve prepares only when isVisible() is false.
 */
final public class QueryElement extends ImageElement implements Sectioned {

    private EmptyIndex view;

    public QueryElement(AbstractGenerator context) {
        this.view = new EmptyIndex(context, this);
    }

    public ElementQueryBase getSection() {
        return this.view;
    }

    public void resolve() throws SyreNixException {
        if(!isVisible()) {
            super.resolve();
            this.view.prepare();
        }
    }

}
