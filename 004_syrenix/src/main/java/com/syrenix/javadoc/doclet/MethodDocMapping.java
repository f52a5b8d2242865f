/*
 * Describes the MethodDoc element type, labelled ExecutableMemberDoc. It defines attributes for
 * abstractness, the overridden class and method, and the return type, plus a Type facet that
 * yields the return type as a child. Whether the return type is a required facet or an optional
 * attribute depends on the kind field of the shared RootDocElement. Each method is placed under
 * its containing class.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.ProgramElementDoc;

public final class MethodDocMapping extends AbstractDocElement {

    static final String METHOD_DOC_NAME = "MethodDoc";

    private Property[] properties = {

        new Property("isAbstract", 5) {
            final Object extractValue(Object o) {
                return (((MethodDoc)o).isAbstract() ? Boolean.TRUE : Boolean.FALSE);
            }
        },

        new Property("overriddenClass", 11,
            0, "ClassDoc") {

            // The doclet API gives null when the method overrides nothing, so this attribute and
            // overriddenMethod are empty for such methods.
            final Object extractValue(Object o) {
                return ((MethodDoc)o).overriddenClass();
            }
        },

        new Property("overriddenMethod", 11,
            0, "MethodDoc") {

            final Object extractValue(Object o) {
                return ((MethodDoc)o).overriddenMethod();
            }
        },

        new Property("overriddenType", 11,
            0, "Type") {

            final Object extractValue(Object o) {
                return ((MethodDoc)o).overriddenClass();
            }
        },

        new Property("returnType", 11,
            0, "Type") {

            // Optional only when the context kind is 1, while the Type facet below is required
            // only when kind is 0.
            public boolean isOptional() {
                return MethodDocMapping.this.context.kind == 1;
            }

            final Object extractValue(Object o) {
                return ((MethodDoc)o).returnType();
            }
        },
    };

    private ElementIterator[] iterators = {

        new ElementIterator("Type", this) {
            public boolean isRequired() {
                return MethodDocMapping.this.context.kind == 0;
            }
            // Always a one-element array holding returnType(), unlike TagMapping's facet, which
            // can return null.
            final Object[] children(Object o) {
                return new Object[] { ((MethodDoc)o).returnType() };
            }
        },
    };


    public MethodDocMapping(RootDocElement context) {
        super(context);
    }

    public String getIdentifier() {
        return METHOD_DOC_NAME;
    }

    public DSMLabeled getLabeledValues()[] {
        return new DSMLabeled[] { new LabeledString("ExecutableMemberDoc") };
    }

    public DSMElementAttribute getAttributeDefs()[] {
        return properties;
    }

    public DSMFacet getFacets()[] {
        return iterators;
    }

    /**
     * Only MethodDoc instances match; ConstructorDoc objects are handled by ConstructorDocMapping.
     */
    boolean matches(Object docObject) {
        return docObject instanceof MethodDoc;
    }

    DSMElement resolveParent(Object elm, DocletDSM dsm) {
        return dsm.createElement(((ProgramElementDoc)elm).containingClass(),
            dsm.interfaceElement);
    }
}
