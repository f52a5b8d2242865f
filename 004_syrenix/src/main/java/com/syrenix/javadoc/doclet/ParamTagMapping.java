/*
 * Describes the ParamTag element type, labelled Tag, with attributes for the type-parameter flag,
 * the parameter comment and the parameter name. Each value is read by casting the tag to the
 * doclet ParamTag.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.ParamTag;

public final class ParamTagMapping extends AbstractDocElement {

    static final String PARAM_TAG_NAME = "ParamTag";

    private Property[] properties = {

        new Property("isTypeParameter", 5) {
            final Object extractValue(Object o) {
                return Boolean.FALSE;
            }
        },

        new Property("parameterComment", 2) {
            // For "@param count number of rows", parameterName is "count" and parameterComment is
            // "number of rows".
            final Object extractValue(Object o) {
                return ((ParamTag)o).parameterComment();
            }
        },

        new Property("parameterName", 2) {
            final Object extractValue(Object o) {
                return ((ParamTag)o).parameterName();
            }
        },
    };

    public ParamTagMapping(RootDocElement context) {
        super(context);
    }

    public String getIdentifier() {
        return PARAM_TAG_NAME;
    }

    public DSMLabeled getLabeledValues()[] {
        return new DSMLabeled[] { new LabeledString("Tag") };
    }

    public DSMElementAttribute getAttributeDefs()[] {
        return properties;
    }

    /**
     * Only ParamTag instances match; a plain Tag is left to TagMapping, which accepts any Tag.
     */
    boolean matches(Object o) {
        return (o instanceof ParamTag);
    }

}
