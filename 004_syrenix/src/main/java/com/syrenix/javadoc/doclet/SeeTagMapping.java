/*
 * Describes the SeeTag element type, labelled Tag. It exposes the tag's label and the class,
 * member and package it refers to as resolved doclet objects. For the class and member it also
 * gives the names as written in the tag.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.SeeTag;

public final class SeeTagMapping extends AbstractDocElement {

   static final String SEE_TAG_NAME = "SeeTag";

   private Property[] properties = {

        new Property("label", 2) {
            final Object extractValue(Object o) {
                return ((SeeTag)o).label();
            }
        },

        new Property("referencedClass", 11,
            0, "ClassDoc") {

            // The doclet API gives null when the class cannot be resolved; referencedClassName
            // below still carries the name as written.
            final Object extractValue(Object o) {
                return ((SeeTag)o).referencedClass();
            }
        },

        new Property("referencedClassName", 2) {
            final Object extractValue(Object o) {
                return ((SeeTag)o).referencedClassName();
            }
        },

        new Property("referencedMember", 11,
            0, "MemberDoc") {

            // Null when the reference names only a class or package; "@see List#size()" refers to
            // the member size() of List.
            final Object extractValue(Object o) {
                return ((SeeTag)o).referencedMember();
            }
        },

        new Property("referencedMemberName", 2) {
            // For "@see List#size()" the member name is size(), while the class part comes from
            // referencedClassName.
            final Object extractValue(Object o) {
                return ((SeeTag)o).referencedMemberName();
            }
        },

        new Property("referencedPackage", 11,
            0, "PackageDoc") {

            final Object extractValue(Object o) {
                return ((SeeTag)o).referencedPackage();
            }
        },

    };


    public SeeTagMapping(RootDocElement context) {
        super(context);
    }

    public String getIdentifier() {
        return SEE_TAG_NAME;
    }

    public DSMLabeled getLabeledValues()[] {
        return new DSMLabeled[] { new LabeledString("Tag") };
    }

    public DSMElementAttribute getAttributeDefs()[] {
        return properties;
    }

    /**
     * Only SeeTag instances match, while TagMapping accepts them along with every other Tag.
     */
    boolean matches(Object o) {
        return (o instanceof SeeTag);
    }
}
