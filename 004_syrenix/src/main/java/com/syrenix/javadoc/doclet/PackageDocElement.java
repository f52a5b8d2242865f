/*
 * Describes a javadoc PackageDoc as the "PackageDoc" element type, labelled "Doc". Its properties
 * list the package's classes by category, its ClassDoc facet yields the classes as child elements,
 * and every package resolves to the root element as its parent.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.PackageDoc;

public final class PackageDocElement extends AbstractDocElement {

    static final String typeName = "PackageDoc";

    private Property[] attributes = {
        new Property("allClasses", 11, 1,"ClassDoc") {
            final Object[] extractValues(Object element) {
                // allClasses(false) returns the package's classes without javadoc's access
                // filtering, whereas the ClassDoc facet below calls allClasses(), which applies
                // it; this attribute can therefore list classes that never appear as children.
                return ((PackageDoc)element).allClasses(false);
            }
        },
        new Property("annotationTypes", 11, 1,"AnnotationTypeDoc") {
            // annotationTypes and enums return null for every package.
            final Object[] extractValues(Object element) {
                return null;
            }
        },
        new Property("enums", 11, 1,"ClassDoc") {
            final Object[] extractValues(Object element) {
                return null;
            }
        },
        new Property("errors", 11, 1,"ClassDoc") {
            final Object[] extractValues(Object element) {
                return ((PackageDoc)element).errors();
            }
        },
        new Property("exceptions", 11, 1,"ClassDoc") {
            final Object[] extractValues(Object element) {
                return ((PackageDoc)element).exceptions();
            }
        },
        new Property("interfaces", 11, 1,"ClassDoc") {
            final Object[] extractValues(Object element) {
                return ((PackageDoc)element).interfaces();
            }
        },
        new Property("ordinaryClasses", 11, 1,"ClassDoc") {
            final Object[] extractValues(Object element) {
                return ((PackageDoc)element).ordinaryClasses();
            }
        }
    };

    private ElementIterator[] childElements = {
        new ElementIterator("ClassDoc", this) {
            final Object[] children(Object element) {
                return ((PackageDoc)element).allClasses();
            }
        },
        new ElementIterator("AnnotationDesc", this) {
            final Object[] children(Object element) {
                // The AnnotationDesc facet is declared but yields null for every package.
                return null;
            }
        }
    };

    public PackageDocElement(RootDocElement docElement) {
        super(docElement);
    }

    public String getIdentifier() {
        return typeName;
    }

    public DSMLabeled[] getLabeledValues() {
        return new DSMLabeled[] { new LabeledString("Doc") };
    }

    public DSMElementAttribute[] getAttributeDefs() {
        return this.attributes;
    }

    public DSMFacet[] getFacets() {
        return this.childElements;
    }

    boolean matches(Object value) {
        return value instanceof PackageDoc;
    }

    DSMElement resolveParent(Object src, DocletDSM doclet) {
        // Every package gets the root element as its parent, whatever the source object.
        return doclet.rootElement;
    }
}
