/*
 * Describes a javadoc Type as the "Type" element type, exposing its names, dimension and string
 * form as attributes. asClassDoc is the only conversion that consults javadoc; the other
 * as-conversions yield null, and isPrimitive is false for every type.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.sun.javadoc.Type;

public final class TypeElement extends AbstractDocElement {
    static final String typeName = "Type";

    private Property[] attributes = {
        new Property("asAnnotationTypeDoc", 11, 0, "AnnotationTypeDoc") {
            final Object extractValue(Object element) {
                return null;
            }
        },
        new Property("asClassDoc", 11, 0, "ClassDoc") {
            final Object extractValue(Object element) {
                return ((Type)element).asClassDoc();
            }
        },
        new Property("asParameterizedType", 11, 0, "ParameterizedType") {
            final Object extractValue(Object element) {
                return null;
            }
        },
        new Property("asTypeVariable", 11, 0, "TypeVariable") {
            final Object extractValue(Object element) {
                return null;
            }
        },
        new Property("asWildcardType", 11, 0, "WildcardType") {
            final Object extractValue(Object element) {
                return null;
            }
        },
        new Property("dimension", 2) {
            final Object extractValue(Object element) {
                // dimension() gives the array brackets as text, for example "[][]" for a
                // two-dimensional array and an empty string for a non-array.
                return ((Type)element).dimension();
            }
        },
        new Property("isPrimitive", 5) {
            final Object extractValue(Object element) {
                return Boolean.FALSE;
            }
        },
        new Property("qualifiedTypeName", 2) {
            final Object extractValue(Object element) {
                return ((Type)element).qualifiedTypeName();
            }
        },
        new Property("simpleTypeName", 2) {
            final Object extractValue(Object element) {
                // typeName keeps outer class names but drops the package, so the last dot
                // separates nested names. For example, "Map.Entry" has its dot at index 3 and
                // yields "Entry", while "String" has no dot and is returned whole.
                String name = ((Type)element).typeName();
                int separatorPos = name.lastIndexOf('.');
                return separatorPos >= 0 ? name.substring(separatorPos+1) : name;
            }
        },
        new Property("toString", 2) {
            final Object extractValue(Object element) {
                return ((Type)element).toString();
            }
        },
        new Property("typeName", 2) {
            final Object extractValue(Object element) {
                return ((Type)element).typeName();
            }
        }
    };

    public TypeElement(RootDocElement docElement) {
        super(docElement);
    }

    public String getIdentifier() {
        return typeName;
    }

    public DSMElementAttribute[] getAttributeDefs() {
        return this.attributes;
    }

    boolean matches(Object value) {
        // Any Type matches, including ClassDoc values, since ClassDoc extends Type in javadoc.
        return value instanceof Type;
    }

}
