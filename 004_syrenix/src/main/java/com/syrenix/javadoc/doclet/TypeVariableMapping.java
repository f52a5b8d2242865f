/*
 * Describes the TypeVariable element type, labelled Type, with bounds, owner and index attributes.
 * It places each type variable under the class or executable member that declares it.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.syrenix.ui.ArrayUtil;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.TypeVariable;

public final class TypeVariableMapping extends AbstractDocElement {

    static final String TYPE_VARIABLE_NAME = "TypeVariable";

    private Property[] properties = {
        new Property("bounds", 11, 1, "Type") {
            final Object[] extractValues(Object obj) {
                return null;
            }
        },

        new Property("owner", 11, 0,
            "ProgramElementDoc") {
            final Object extractValue(Object obj) {
                return null;
            }
        },

        new Property("index", 4) {
            final Object extractValue(Object obj) {
                return ArrayUtil.boxInt(-1);
            }
        },
    };

    public TypeVariableMapping(RootDocElement context) {
        super(context);
    }

    public String getIdentifier() {
        return TYPE_VARIABLE_NAME;
    }

    public DSMLabeled getLabeledValues()[] {
        return new DSMLabeled[] { new LabeledString("Type") };
    }

    public DSMElementAttribute getAttributeDefs()[] {
        return properties;
    }

    boolean matches(Object o) {
        return false;
    }

    DSMElement resolveParent(Object elm, DocletDSM dsm) {
        // owner() is the declaring program element. A ClassDoc owner, as for T in class Box<T>,
        // gives a dsm.interfaceElement parent. Any other owner, such as the method declaring T in
        // static <T> T first(List<T> l), gives a dsm.executableElement parent.
        ProgramElementDoc parent = ((TypeVariable)elm).owner();
        return ((parent instanceof ClassDoc) ? dsm.createElement(parent, dsm.interfaceElement) :
            dsm.createElement(parent, dsm.executableElement));
    }
}
