/*
 * Describes the AnnotationTypeDoc element type for the doclet data model: a fixed identifier, a
 * ClassDoc label, one facet keyed AnnotationTypeElementDoc, and a rule for finding an annotation
 * type's parent inside a DocletDSM. Like the other mappings here, it receives the shared
 * RootDocElement through its constructor and passes it to AbstractDocElement.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ProgramElementDoc;

public final class AnnotationTypeDocMapping extends AbstractDocElement {

    static final String annotationTypeDocName = "AnnotationTypeDoc";

    private ElementIterator[] iterators = {
        new ElementIterator("AnnotationTypeElementDoc", this) {
            final Object[] children(Object o) {
                return null;
            }
        },

    };

    public AnnotationTypeDocMapping(RootDocElement context) {
        super(context);
    }

    public String getIdentifier() {
        return annotationTypeDocName;
    }

    public DSMLabeled getLabeledValues()[] {
        return new DSMLabeled[] { new LabeledString("ClassDoc") };
    }

    public DSMFacet getFacets()[] {
        return iterators;
    }

    boolean matches(Object docObject) {
        return false;
    }

    /**
     * A nested annotation type goes under its enclosing class, created as dsm.interfaceElement. A
     * top-level one, whose containingClass() is null, goes under its package as
     * dsm.packageElement. For example, Outer.Marker resolves to Outer, while a top-level Marker
     * resolves to its package.
     */
    DSMElement resolveParent(Object elm, DocletDSM dsm) {
        DocTemplate parent;
        ClassDoc cd = ((ProgramElementDoc)elm).containingClass();
        if (cd != null) {
            parent = dsm.createElement(cd, dsm.interfaceElement);
        }
        else {
            parent = dsm.createElement(((ProgramElementDoc)elm).containingPackage(),
                dsm.packageElement);
        }
        return parent;
    }

}
