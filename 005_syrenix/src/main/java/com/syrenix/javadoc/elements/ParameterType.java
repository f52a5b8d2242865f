/*
 * Describes a javadoc Parameter to the DSM. Attributes expose the parameter's name, type name and
 * Type object. Child collections expose its annotations and its Type as a one-element list.
 * matchesType selects this type for Parameter objects, and isDefaultLookup returns false.
 */
package com.syrenix.javadoc.elements;

import com.sun.javadoc.Parameter;

/**
 * Defines DSM for Parameter  nodes.
 * <p>
 *@see JavadocDsm
 */
public final class ParameterType extends BaseDocElement {
    static final String typeName = "Parameter";

    public ParameterType(RootDocDsm dsmType) {
		super(dsmType);
    }

    public String getIdentifier() {
		return "Parameter";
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
		return docValue instanceof Parameter;
    }

	@Override
	boolean isDefaultLookup() {
		return false;
	}

private DocAttribute[] properties = new DocAttribute[] {
	new DocAttribute("name", 2) {
		@Override
        final Object getValue(Object docElement) {
			return ((Parameter) docElement).name();
		}
	},  // end of name(Attribute

	new DocAttribute("typeName", 2) {
		@Override
        final Object getValue(Object docElement) {
			return ((Parameter) docElement).typeName();
		}
	},  // end of typeName(Attribute

	new DocAttribute("type", 11, 0, "Type") {
		@Override
		public boolean isOptional() {
			// Optional only when root.mode is 1, whereas the Type child collection below is
			// required only when root.mode is 0.
			return root.mode == 1;
		}
		@Override
        final Object getValue(Object docElement) {
			return ((Parameter) docElement).type();
		}
	},  // end of type(Attribute

};

private CollectionDescriptor[] children = new CollectionDescriptor[] {
	new CollectionDescriptor("AnnotationDesc", this) {
		@Override
		final Object[] getChildObjects(Object owner) {
            // The annotations() array is handed over as returned.
            return ((Parameter) owner).annotations();
		};
	},  // end of annotations(Element

	new CollectionDescriptor("Type", this) {
		@Override
		public boolean isRequired() {
			return root.mode == 0;
		}

		@Override
		final Object[] getChildObjects(Object owner) {
            // type() yields one object, so it is wrapped in a one-element array for the
            // collection.
            return new Object[] {((Parameter) owner).type()};
		};
	}  // end of type(Element

};


}  // end of class ParameterType
