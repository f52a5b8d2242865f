/*
 * Describes a javadoc Doc as the DSM "Doc" element type. Attribute reads go through the Property
 * table, where each extractor casts the wrapped value to Doc and calls the matching javadoc
 * accessor. The two ElementIterator facets expose the Doc's tags and its source position as child
 * elements. resolveParent places a program element under its containing class or, failing that,
 * its package, places a package under the root, and gives null for anything else; class and
 * package parents are built through DocletDSM.createElement with the DSM's own element types.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.SourcePosition;

public final class DocElement extends AbstractDocElement {
    static final String typeName = "Doc";

    /**
     * Extractors assume the wrapped value is a Doc, which matches guarantees; any other value
     * would fail the cast.
     */
    private Property[] attributes = {
        new Property("commentText", 2) {
            final Object extractValue(Object element) {
                return ((Doc)element).commentText();
            }
        },
        new Property("firstSentenceTags", 11, 1, "Tag") {
            final Object[] extractValues(Object element) {
                return ((Doc)element).firstSentenceTags();
            }
        },
        new Property("rawCommentText", 2) {
            final Object extractValue(Object element) {
                return ((Doc)element).getRawCommentText();
            }
        },
        new Property("inlineTags", 11, 1, "Tag") {
            final Object[] extractValues(Object element) {
                return ((Doc)element).inlineTags();
            }
        },
        new Property("isAnnotationType", 5) {
            // isAnnotationType, isAnnotationTypeElement, isEnum and isEnumConstant answer false
            // for every Doc without consulting it, so templates never see those kinds through this
            // type.
            final Object extractValue(Object element) {
                return Boolean.FALSE;
            }
        },
        new Property("isAnnotationTypeElement", 5) {
            final Object extractValue(Object element) {
                return Boolean.FALSE;
            }
        },
        new Property("isClass", 5) {
            final Object extractValue(Object element) {
                // The flag tests hand back the shared Boolean constants rather than boxing a fresh
                // value.
                return ((Doc)element).isClass() ? Boolean.TRUE : Boolean.FALSE;
            }
        },
        new Property("isConstructor", 5) {
            final Object extractValue(Object element) {
                return ((Doc)element).isConstructor() ? Boolean.TRUE : Boolean.FALSE;
            }
        },
        new Property("isEnum", 5) {
            final Object extractValue(Object element) {
                return Boolean.FALSE;
            }
        },
        new Property("isEnumConstant", 5) {
            final Object extractValue(Object element) {
                return Boolean.FALSE;
            }
        },
        new Property("isError", 5) {
            final Object extractValue(Object element) {
                return ((Doc)element).isError() ? Boolean.TRUE : Boolean.FALSE;
            }

        },
        new Property("isException", 5) {
            final Object extractValue(Object element) {
                return ((Doc)element).isException() ? Boolean.TRUE : Boolean.FALSE;
            }
        },
        new Property("isField", 5) {
            final Object extractValue(Object element) {
                return ((Doc)element).isField() ? Boolean.TRUE : Boolean.FALSE;
            }
        },
        new Property("isIncluded", 5) {
            final Object extractValue(Object element) {
                return ((Doc)element).isIncluded() ? Boolean.TRUE : Boolean.FALSE;
            }
        },
        new Property("isInterface", 5) {
            final Object extractValue(Object element) {
                return ((Doc)element).isInterface() ? Boolean.TRUE : Boolean.FALSE;
            }
        },
        new Property("isMethod", 5) {
            final Object extractValue(Object element) {
                return ((Doc)element).isMethod() ? Boolean.TRUE : Boolean.FALSE;
            }
        },
        new Property("isOrdinaryClass", 5) {
            final Object extractValue(Object element) {
                return ((Doc)element).isOrdinaryClass() ? Boolean.TRUE : Boolean.FALSE;
            }
        },
        new Property("name", 2) {
            final Object extractValue(Object element) {
                return ((Doc)element).name();
            }
        },
        new Property("seeTags", 11, 1, "SeeTag") {
            final Object[] extractValues(Object element) {
                return ((Doc)element).seeTags();
            }
        }
    };

    private ElementIterator[] childElements = {
        new ElementIterator("Tag", this) {
            final Object[] children(Object element) {
                return ((Doc)element).tags();
            }
        },
        new ElementIterator("SourcePosition", this) {
            final Object[] children(Object element) {
                // position may be null when javadoc has no source location; the facet then returns
                // null. Otherwise it wraps the single position in a one-element array so it is
                // iterated like the tag list.
                SourcePosition position = ((Doc)element).position();
                return position != null ? new Object[] { position } : null;
            }
        }
    };

    public DocElement(RootDocElement docElement) {
        super(docElement);
    }

    public String getIdentifier() {
        return typeName;
    }

    public DSMElementAttribute[] getAttributeDefs() {
        return this.attributes;
    }

    public DSMFacet[] getFacets() {
        return this.childElements;
    }

    boolean matches(Object value) {
        return value instanceof Doc;
    }

    /**
     * Example: for a MethodDoc inside class Foo, containingClass is Foo, so the parent is Foo
     * built with the interfaceElement type. For a top-level ClassDoc containingClass is null, so
     * its package becomes the parent; a PackageDoc's parent is the root element.
     */
    DSMElement resolveParent(Object src, DocletDSM doclet) {
        DSMElement element;
        if(src instanceof ProgramElementDoc) {
            ProgramElementDoc pedoc = (ProgramElementDoc)src;
            ClassDoc clazz = pedoc.containingClass();
            if(clazz != null) {
                element = doclet.createElement(clazz,doclet.interfaceElement);
            }
            else {
                element = doclet.createElement(pedoc.containingPackage(),doclet.packageElement);
            }
        }
        else if(src instanceof PackageDoc) {
            element = doclet.rootElement;
        }
        else {
            // Docs that are neither program elements nor packages, such as the root document
            // itself, get no parent.
            element = null;
        }
        return element;
    }
}
