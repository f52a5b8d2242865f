/*
 * Declares the "AnnotationValue" element type with six attribute definitions. Every extractor
 * returns null and isCollection reports a single value. matches rejects any value, so the
 * inherited isValidFor is false for every DocTemplate.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElementAttribute;

public final class AnnotationValueElement extends AbstractDocElement {
    static final String typeName = "AnnotationValue";

    /**
     * Each Property pairs an attribute name with codes and, for references, a target type name;
     * the entries that override extractValues yield an array, the others a single object.
     */
    private Property[] attributes = {
        new Property("toString", 2) {
            final Object extractValue(Object element) {
                return null;
            }
        },
        new Property("value", 13) {
            final Object extractValue(Object element) {
                return null;
            }
       },
        new Property("valueAsType", 11, 0, "Type") {
            final Object extractValue(Object element) {
                return null;
            }
       },
        new Property("valueAsField", 11, 0, "FieldDoc") {
            final Object extractValue(Object element) {
                return null;
            }
       },
        new Property("valueAsAnnotation", 11, 0, "AnnotationDesc") {
            final Object extractValue(Object element) {
                return null;
            }
       },
        new Property("valueAsAnnotationValues", 11, 1, "AnnotationValue") {
            final Object[] extractValues(Object element) {
                return null;
            }
       }
    };

    public AnnotationValueElement(RootDocElement docElement) {
        super(docElement);
    }

    public String getIdentifier() {
        return typeName;
    }

    public DSMElementAttribute[] getAttributeDefs() {
        return this.attributes;
    }

    boolean isCollection() {
        return false;
    }

    boolean matches(Object value) {
        return false;
    }
}
