package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.AbstractDSMElementType;
import com.syrenix.api.dsm.DSMElement;

public abstract class AbstractDocElement extends AbstractDSMElementType {
    protected RootDocElement context;

    public AbstractDocElement(RootDocElement context) {
        this.context = context;
    }

    /**
     * Precondition: the element is a DocTemplate; the test is matches applied to its wrapped
     * value.
     */
    public boolean isValidFor(DSMElement element) {
        return matches(((DocTemplate)element).value);
    }

    abstract boolean matches(Object value);

    DSMElement resolveElement(DocletDSM dsm, Object src) {
        // reuse a pooled element when one is available
        DocTemplate elem = (DocTemplate)DocletDSM.elementPool.pop();
        if(elem == null) {
            elem = new DocTemplate();
        }
        elem.init(dsm,src,this);
        return elem;
    }

    /**
     * Default; single-valued types override this with false.
     */
    boolean isCollection() {
        return true;
    }

    /**
     * Default: no parent element.
     */
    DSMElement resolveParent(Object src, DocletDSM doclet) {
        return null;
    }

}
