/*
 * Describes the generic Tag element type, the only mapping here with no label. Its attributes
 * cover the first-sentence and inline tags, the holder Doc, and the tag's kind, name, text and
 * string form, and it offers a SourcePosition facet. Every doclet Tag matches, and each tag is
 * placed under the element of the Doc that holds it.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;

public final class TagMapping extends AbstractDocElement {

    static final String TAG_NAME = "Tag";

    private Property[] properties = {

        new Property("firstSentenceTags", 11,
            1, "Tag") {

            // Multi-valued attributes override extractValues instead of extractValue and return
            // the doclet API's Tag array as is.
            final Object[] extractValues(Object o) {
                return ((Tag)o).firstSentenceTags();
            }
        },

        new Property("holder", 11, 0, "Doc") {
            final Object extractValue(Object o) {
                return ((Tag)o).holder();
            }
        },

        new Property("inlineTags", 11, 1,
            "Tag") {

            final Object[] extractValues(Object o) {
                return ((Tag)o).inlineTags();
            }
        },

        new Property("kind", 2) {
            // kind differs from name for synonyms: an @exception tag has the name "@exception" but
            // the kind "@throws".
            final Object extractValue(Object o) {
                return ((Tag)o).kind();
            }
        },

        new Property("name", 2) {
            final Object extractValue(Object o) {
                return ((Tag)o).name();
            }
        },

        new Property("text", 2) {
            final Object extractValue(Object o) {
                return ((Tag)o).text();
            }
        },

        new Property("toString", 2) {
            final Object extractValue(Object o) {
                return ((Tag)o).toString();
            }
        },

    };

    private ElementIterator[] iterators = {
        new ElementIterator("SourcePosition", this) {
            final Object[] children(Object o) {
                SourcePosition pos = ((Tag)o).position();
                // A missing position yields null rather than a one-element array holding null.
                return ((pos == null) ? null : new Object[] { pos });
            }
        },

    };


    public TagMapping(RootDocElement context) {
        super(context);
    }

    public String getIdentifier() {
        return TAG_NAME;
    }

    public DSMElementAttribute getAttributeDefs()[] {
        return properties;
    }

    public DSMFacet getFacets()[] {
        return iterators;
    }

    boolean matches(Object o) {
        return (o instanceof Tag);
    }

    DSMElement resolveParent(Object elm, DocletDSM dsm) {
        // The holder is the commented Doc, whether a class, member or package, and it is created
        // as dsm.docElement.
        return dsm.createElement(((Tag)elm).holder(), dsm.docElement);
    }

}
