/*
 * Describes a javadoc ParameterizedType, a generic type together with its type arguments, to the
 * DSM. Its attributes are the class doc, containing type, interface types, superclass type and
 * type arguments, each read directly from the wrapped object. getLabeledValues offers the single
 * label "Type", and no child facets are declared here.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.LabeledString;
import com.syrenix.api.dsm.DSMLabeled;
import com.sun.javadoc.ParameterizedType;

/**
 * Defines DSM for ParameterizedType  nodes.
 * <p>
 *@see JavadocDsm
 */
public final class ParameterizedTypeDsmType extends BaseDocElement {
    static final String typeName = "ParameterizedType";

    public ParameterizedTypeDsmType(RootDocDsm dsmType) {
		super(dsmType);
    }

    public String getIdentifier() {
		return "ParameterizedType";
    }

    @Override
    public DSMLabeled[] getLabeledValues() {
		// Builds a new array and label on every call.
		return new DSMLabeled[] {
			new LabeledString("Type")
		};
	}

    @Override
    public com.syrenix.api.dsm.DSMElementAttribute[] getAttributeDefs() {
		return this.properties;
	}

    @Override
    boolean matchesType(Object docValue) {
		return docValue instanceof ParameterizedType;
    }

private DocAttribute[] properties = new DocAttribute[] {
	new DocAttribute("asClassDoc", 11, 0, "ClassDoc") {
		@Override
        final Object getValue(Object docElement) {
			return ((ParameterizedType) docElement).asClassDoc();
		}
	},  // end of asClassDoc(Attribute

	new DocAttribute("containingType", 11, 0, "Type") {
		@Override
        final Object getValue(Object docElement) {
			return ((ParameterizedType) docElement).containingType();
		}
	},  // end of containingType(Attribute

	new DocAttribute("interfaceTypes", 11, 1, "Type") {
		@Override
        final Object[] getValues(Object docElement) {
			return ((ParameterizedType) docElement).interfaceTypes();
		}
	},  // end of interfaceTypes(Attribute

	new DocAttribute("superclassType", 11, 0, "Type") {
		@Override
        final Object getValue(Object docElement) {
			return ((ParameterizedType) docElement).superclassType();
		}
	},  // end of superclassType(Attribute

	new DocAttribute("typeArguments", 11, 1, "Type") {
		@Override
        final Object[] getValues(Object docElement) {
			return ((ParameterizedType) docElement).typeArguments();
		}
	}  // end of typeArguments(Attribute

};

}  // end of class ParameterizedTypeDsmType
