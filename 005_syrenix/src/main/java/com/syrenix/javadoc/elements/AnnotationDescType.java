/*
 * Describes javadoc annotation usages to the DSM as two element types. The outer type wraps an
 * AnnotationDesc: its annotation type is an attribute, and its element-value pairs are a child
 * collection. The nested ElementValuePairType wraps each pair: the annotated element is an
 * attribute, and both the element and its value are children. matchesType lets a caller choose a
 * type by an instanceof test on the raw doc object. Each instance builds its attribute and facet
 * arrays once, in field initializers.
 */
package com.syrenix.javadoc.elements;

import com.sun.javadoc.AnnotationDesc;

/**
 * Defines DSM for AnnotationDesc  nodes.
 * <p>
 *@see JavadocDsm
 */
public final class AnnotationDescType extends BaseDocElement {
    static final String typeName = "AnnotationDesc";

    public AnnotationDescType(RootDocDsm dsmType) {
		super(dsmType);
    }

    public String getIdentifier() {
		return "AnnotationDesc";
    }

    @Override
    public com.syrenix.api.dsm.DSMElementAttribute[] getAttributeDefs() {
		return this.properties;
	}

    @Override
    public com.syrenix.api.dsm.DSMFacet[] getFacets() {
		return children;
	}

    @Override
    boolean matchesType(Object docValue) {
		return docValue instanceof AnnotationDesc;
    }

	@Override
	boolean isDefaultLookup() {
		return false;
	}

/**
 * Field initializers run after super(dsmType) returns, so this array is still null if it is read
 * inside the superclass constructor. getAttributeDefs returns this same array on every call.
 */
private DocAttribute[] properties = new DocAttribute[] {
	new DocAttribute("annotationType", 11, 0, "AnnotationTypeDoc") {
		@Override
        final Object getValue(Object docElement) {
			return ((AnnotationDesc) docElement).annotationType();
		}
	}  // end of annotationType(Attribute

};

/**
 * The descriptor receives this type as its owner. The child objects are the annotation's
 * elementValues() array, handed over as returned.
 */
private CollectionDescriptor[] children = new CollectionDescriptor[] {
	new CollectionDescriptor("AnnotationDesc.ElementValuePair", this) {
		@Override
		final Object[] getChildObjects(Object owner) {
            return ((AnnotationDesc) owner).elementValues();
		};
	}  // end of elementValues(Element

};

/**
 * DSM ElementValuePair for AnnotationDesc.ElementValuePair  nodes.
 * <p>
 *@see JavadocDsm
 */
public static final class ElementValuePairType extends BaseDocElement {
    static final String typeName = "AnnotationDesc.ElementValuePair";

    public ElementValuePairType(RootDocDsm dsmType) {
		super(dsmType);
    }

    public String getIdentifier() {
		return "AnnotationDesc.ElementValuePair";
    }

    @Override
    public com.syrenix.api.dsm.DSMElementAttribute[] getAttributeDefs() {
		return this.properties;
	}

    @Override
    public com.syrenix.api.dsm.DSMFacet[] getFacets() {
		return children;
	}

    @Override
    boolean matchesType(Object docValue) {
		return docValue instanceof AnnotationDesc.ElementValuePair;
    }

	@Override
	boolean isDefaultLookup() {
		return false;
	}

private DocAttribute[] properties = new DocAttribute[] {
	new DocAttribute("element", 11, 0, "AnnotationTypeElementDoc") {
		@Override
		public boolean isOptional() {
			// The attribute is optional only when root.mode is 1. The matching child collection
			// below is required only when root.mode is 0. Any other mode value makes it neither.
			return root.mode == 1;
		}
		@Override
        final Object getValue(Object docElement) {
			return ((AnnotationDesc.ElementValuePair) docElement).element();
		}
	}  // end of element(Attribute

};

private CollectionDescriptor[] children = new CollectionDescriptor[] {
	new CollectionDescriptor("AnnotationTypeElementDoc", this) {
		@Override
		public boolean isRequired() {
			return root.mode == 0;
		}

		@Override
		final Object[] getChildObjects(Object owner) {
            // element() yields one object, so it is wrapped in a one-element array to fit the
            // collection contract.
            return new Object[] {((AnnotationDesc.ElementValuePair) owner).element()};
		};
	},  // end of element(Element

	new CollectionDescriptor("AnnotationValue", this) {
		@Override
		final Object[] getChildObjects(Object owner) {
            return new Object[] {((AnnotationDesc.ElementValuePair) owner).value()};
		};
	}  // end of value(Element

};


}  // end of class AnnotationDescType.ElementValuePairType


}  // end of class AnnotationDescType
