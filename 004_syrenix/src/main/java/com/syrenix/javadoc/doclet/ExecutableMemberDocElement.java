/*
 * Describes javadoc constructors and methods as the "ExecutableMemberDoc" element type, labelled
 * "MemberDoc". Its properties read signatures, modifier flags and the param and throws tags from
 * the ExecutableMemberDoc, and its facets expose the parameters as children. Whether the
 * type-parameter attribute is optional and the type-variable facet required depends on the kind
 * that the RootDocElement context sets while loading, so those answers only mean something after
 * loadFrom has run.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.ProgramElementDoc;

public final class ExecutableMemberDocElement extends AbstractDocElement {
    static final String typeName = "ExecutableMemberDoc";

    private Property[] attributes = {
        new Property("flatSignature", 2) {
            final Object extractValue(Object element) {
                return ((ExecutableMemberDoc)element).flatSignature();
            }
        },
        new Property("isNative", 5) {
            final Object extractValue(Object element) {
                return ((ExecutableMemberDoc)element).isNative() ? Boolean.TRUE : Boolean.FALSE;
            }
        },
        new Property("isSynchronized", 5) {
            final Object extractValue(Object element) {
                return ((ExecutableMemberDoc)element).isSynchronized() ? Boolean.TRUE : Boolean.FALSE;
            }
        },
        new Property("isVarArgs", 5) {
            // isVarArgs is answered false for every member without asking javadoc.
            final Object extractValue(Object element) {
                return Boolean.FALSE;
            }
        },
        new Property("paramTags", 11, 1, "ParamTag") {
            final Object[] extractValues(Object element) {
                return ((ExecutableMemberDoc)element).paramTags();
            }
        },
        new Property("rawSignature", 2) {
            final Object extractValue(Object element) {
                // rawSignature comes from DocletDSM.getSignature rather than from javadoc's own
                // signature(), which feeds the separate "signature" attribute below.
                return DocletDSM.getSignature((ExecutableMemberDoc)element);
            }
        },
        new Property("signature", 2) {
            final Object extractValue(Object element) {
                return ((ExecutableMemberDoc)element).signature();
            }
        },
        new Property("thrownExceptions", 11, 1, "ClassDoc") {
            final Object[] extractValues(Object element) {
                return ((ExecutableMemberDoc)element).thrownExceptions();
            }
        },
        new Property("thrownExceptionTypes", 11, 1, "Type") {
            final Object[] extractValues(Object element) {
                // This is the same thrownExceptions array as the attribute above, offered again
                // under the "Type" target name; javadoc's ClassDoc extends Type, so the elements
                // fit either.
                return ((ExecutableMemberDoc)element).thrownExceptions();
            }
        },
        new Property("throwsTags", 11, 1, "ThrowsTag") {
            final Object[] extractValues(Object element) {
                return ((ExecutableMemberDoc)element).throwsTags();
            }
        },
        new Property("typeParameters", 11, 1, "TypeVariable") {
            public boolean isOptional() {
                // Optional only when the context kind is 0, that is, when the source carried the
                // first doclet name; both typeParameters and typeParamTags give null for every
                // member.
                return ExecutableMemberDocElement.this.context.kind == 0;
            }
            final Object[] extractValues(Object element) {
                return null;
            }
        },
        new Property("typeParamTags", 11, 1, "ParamTag") {
            final Object[] extractValues(Object element) {
                return null;
            }
        }
    };

    private ElementIterator[] childElements = {
        new ElementIterator("Parameter", this) {
            final Object[] children(Object element) {
                return ((ExecutableMemberDoc)element).parameters();
            }
        },
        new ElementIterator("TypeVariable", this) {
            public boolean isRequired() {
                // The reverse switch: required only when kind is 1, while its children are null in
                // every case.
                return ExecutableMemberDocElement.this.context.kind == 1;
            }
            final Object[] children(Object element) {
                return null;
            }
        }
    };

    public ExecutableMemberDocElement(RootDocElement docElement) {
        super(docElement);
    }

    public String getIdentifier() {
        return typeName;
    }

    public DSMLabeled[] getLabeledValues() {
        return new DSMLabeled[] { new LabeledString("MemberDoc") };
    }

    public DSMElementAttribute[] getAttributeDefs() {
        return this.attributes;
    }

    public DSMFacet[] getFacets() {
        return this.childElements;
    }

    boolean matches(Object value) {
        return value instanceof ExecutableMemberDoc;
    }

    DSMElement resolveParent(Object src, DocletDSM doclet) {
        // Assumes src is a ProgramElementDoc; the member's parent is its containing class, built
        // with the interfaceElement type.
        ProgramElementDoc mdoc = (ProgramElementDoc)src;
        return doclet.createElement(mdoc.containingClass(),doclet.interfaceElement);
    }

}
