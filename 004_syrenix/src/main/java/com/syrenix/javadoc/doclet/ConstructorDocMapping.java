/*
 * Describes the ConstructorDoc element type, labelled ExecutableMemberDoc, which accepts only
 * doclet ConstructorDoc objects and places each one under the element of its declaring class.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.ProgramElementDoc;

public final class ConstructorDocMapping  extends AbstractDocElement {

    static final String constructorDocName = "ConstructorDoc";

    public ConstructorDocMapping(RootDocElement context) {
        super(context);
    }

    public String getIdentifier() {
        return constructorDocName;
    }

    public DSMLabeled getLabeledValues()[] {
        return new DSMLabeled[] { new LabeledString("ExecutableMemberDoc") };
    }

    /**
     * A null argument yields false, because instanceof is false for null.
     */
    boolean matches(Object docObject) {
        return docObject instanceof ConstructorDoc;
    }

    /**
     * The parent is the declaring class, created as a dsm.interfaceElement.
     */
    DSMElement resolveParent(Object elm, DocletDSM dsm) {
        return dsm.createElement(((ProgramElementDoc)elm).containingClass(), dsm.interfaceElement);
    }
}
