/*
 * Describes the AnnotationTypeElementDoc element type: one defaultValue attribute, one
 * AnnotationValue facet, a MethodDoc label, and a parent rule that always goes to the containing
 * class. Both the attribute and the facet read the kind field of the shared RootDocElement, so how
 * annotation values are exposed depends on that context.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.ProgramElementDoc;

public final class AnnotationTypeElementDocMapping extends AbstractDocElement {

    static final String ANNOTATION_TYPE_ELEMENT_NAME = "AnnotationTypeElementDoc";

    private Property[] properties = {

        new Property("defaultValue", 11,
            0, "AnnotationValue") {

            // Optional only while the shared context's kind is 0. The facet below is required only
            // when kind is 1, so the two flags are keyed to different kind values.
            public boolean isOptional() {
                return AnnotationTypeElementDocMapping.this.context.kind == 0;
            }
            final Object extractValue(Object o) {
                return null;
            }
        },

    };

    private ElementIterator[] iterators = {

        new ElementIterator("AnnotationValue", this) {
            public boolean isRequired() {
                return (AnnotationTypeElementDocMapping.this.context.kind == 1);
            }
            final Object[] children(Object o) {
                return null;
            }
        }

    };

    public AnnotationTypeElementDocMapping(RootDocElement context) {
        super(context);
    }

    public String getIdentifier() {
        return ANNOTATION_TYPE_ELEMENT_NAME;
    }

    public DSMLabeled getLabeledValues()[] {
        return new DSMLabeled[] { new LabeledString("MethodDoc") };
    }

    public DSMElementAttribute getAttributeDefs()[] {
        return properties;
    }

    public DSMFacet getFacets()[] {
        return iterators;
    }

    boolean matches(Object docObject) {
        return false;
    }

    /**
     * Unlike AnnotationTypeDocMapping there is no package fallback: containingClass() is passed
     * straight to createElement with dsm.interfaceElement.
     */
    DSMElement resolveParent(Object elm, DocletDSM dsm) {
        return dsm.createElement(((ProgramElementDoc)elm).containingClass(), dsm.interfaceElement);
    }
}
