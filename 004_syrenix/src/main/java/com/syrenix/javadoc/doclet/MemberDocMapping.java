/*
 * Describes the MemberDoc element type, labelled ProgramElementDoc, with one isSynthetic
 * attribute. It accepts any doclet MemberDoc and places it under its containing class.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.MemberDoc;
import com.sun.javadoc.ProgramElementDoc;

public final class MemberDocMapping extends AbstractDocElement {

    static final String MEMBER_DOC_NAME = "MemberDoc";

    private Property[] properties = {

        new Property("isSynthetic", 5) {
            // Boxes the doclet flag into the shared Boolean constants.
            final Object extractValue(Object o) {
                return (((MemberDoc)o).isSynthetic() ? Boolean.TRUE : Boolean.FALSE);
            }
        },
    };


    public MemberDocMapping(RootDocElement context) {
        super(context);
    }

    public String getIdentifier() {
        return MEMBER_DOC_NAME;
    }

    public DSMLabeled getLabeledValues()[] {
        return new DSMLabeled[] { new LabeledString("ProgramElementDoc") };
    }

    public DSMElementAttribute getAttributeDefs()[] {
        return properties;
    }

    /**
     * Any MemberDoc matches, so MethodDoc and ConstructorDoc objects, which MethodDocMapping and
     * ConstructorDocMapping also accept, match here too.
     */
    boolean matches(Object docObject) {
        return docObject instanceof MemberDoc;
    }

    /**
     * The parent is the containing class, created as a dsm.interfaceElement.
     */
    DSMElement resolveParent(Object elm, DocletDSM dsm) {
        return dsm.createElement(((ProgramElementDoc)elm).containingClass(), dsm.interfaceElement);
    }
}
