/*
 * Describes the ProgramElementDoc element type, labelled Doc, which covers classes and members
 * alike. Its attributes cover the enclosing class and package, the package name, the visibility
 * and modifier flags, the modifier string and bit set, and the qualified name, each read from the
 * doclet object. It also offers an AnnotationDesc facet. The parent rule picks the enclosing class
 * when there is one and the package otherwise, and matches accepts any ProgramElementDoc.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.syrenix.ui.ArrayUtil;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ProgramElementDoc;

public final class ProgramElementDocMapping extends AbstractDocElement {

    static final String programElementDocName = "ProgramElementDoc";

    private Property[] properties = {

        new Property("containingClass", 11,
            0, "ClassDoc") {

            // Null for a top-level element, which is the case resolveParent below checks for.
            final Object extractValue(Object o) {
                return ((ProgramElementDoc)o).containingClass();
            }
        },

        new Property("containingPackage", 11,
            0, "PackageDoc") {

            final Object extractValue(Object o) {
                return ((ProgramElementDoc)o).containingPackage();
            }
        },

        new Property("containingPackageName", 2) {
            final Object extractValue(Object o) {
                // Gives the package name as a plain string such as java.util, while
                // containingPackage above exposes the PackageDoc itself as an element.
                return ((ProgramElementDoc)o).containingPackage().name();
            }
        },

        new Property("isFinal", 5) {
            // Boolean flags are returned as the shared Boolean.TRUE and Boolean.FALSE constants
            // rather than new objects.
            final Object extractValue(Object o) {
                return (((ProgramElementDoc)o).isFinal() ? Boolean.TRUE : Boolean.FALSE);
            }
        },

        new Property("isPackagePrivate", 5) {
            final Object extractValue(Object o) {
                // Package-private means none of the public, protected or private modifiers. The
                // four visibility flags are exposed separately, so each can be tested on its own.
                return (((ProgramElementDoc)o).isPackagePrivate() ? Boolean.TRUE : Boolean.FALSE);
            }
        },

        new Property("isPrivate", 5) {
            final Object extractValue(Object o) {
                return (((ProgramElementDoc)o).isPrivate() ? Boolean.TRUE : Boolean.FALSE);
            }
        },

        new Property("isProtected", 5) {
            final Object extractValue(Object o) {
                return (((ProgramElementDoc)o).isProtected() ? Boolean.TRUE : Boolean.FALSE);
            }
        },

        new Property("isPublic", 5) {
            final Object extractValue(Object o) {
                return (((ProgramElementDoc)o).isPublic() ? Boolean.TRUE : Boolean.FALSE);
            }
        },

        new Property("isStatic", 5) {
            final Object extractValue(Object o) {
                return (((ProgramElementDoc)o).isStatic() ? Boolean.TRUE : Boolean.FALSE);
            }
        },

        new Property("modifiers", 2) {
            final Object extractValue(Object o) {
                // The modifier text as the doclet API formats it, for example "public static" for
                // a public static method.
                return ((ProgramElementDoc)o).modifiers();
            }
        },

        new Property("modifierSpecifier", 4) {
            final Object extractValue(Object o) {
                // The int follows the java.lang.reflect.Modifier bits and is boxed for the model.
                // For example, a public static final field gives 1 | 8 | 16 = 25.
                return ArrayUtil.boxInt(((ProgramElementDoc)o).modifierSpecifier());
            }
        },

        new Property("qualifiedName", 2) {
            final Object extractValue(Object o) {
                return ((ProgramElementDoc)o).qualifiedName();
            }
        },

    };

    private ElementIterator[] iterators = {

        new ElementIterator("AnnotationDesc", this) {
            final Object[] children(Object o) {
                return null;
            }
        },

    };


    public ProgramElementDocMapping(RootDocElement context) {
        super(context);
    }

    public String getIdentifier() {
        return programElementDocName;
    }

    public DSMLabeled getLabeledValues()[] {
        return new DSMLabeled[] { new LabeledString("Doc") };
    }

    public DSMElementAttribute getAttributeDefs()[] {
        return properties;
    }

    public DSMFacet getFacets()[] {
        return iterators;
    }

    /**
     * Accepts every ProgramElementDoc, so objects also matched by MemberDocMapping,
     * MethodDocMapping or ConstructorDocMapping match here too.
     */
    boolean matches(Object docObject) {
        return docObject instanceof ProgramElementDoc;
    }

    /**
     * Nested elements go under their containing class as dsm.interfaceElement, and top-level
     * elements go under their package as dsm.packageElement. For example, a method of
     * java.util.Map.Entry resolves to Map.Entry, and the top-level class java.util.List resolves
     * to java.util.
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
