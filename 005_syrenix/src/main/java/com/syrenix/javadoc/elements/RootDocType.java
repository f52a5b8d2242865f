package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.NamedTypeRef;
import com.syrenix.api.dsm.TypeRef;
import com.sun.javadoc.RootDoc;

/**
 * Defines DSM for RootDoc nodes.
 * <p>
 *@see JavadocDsm
 */
public final class RootDocType extends BaseDocElement {
    static final String typeName = "RootDoc";

    public RootDocType(RootDocDsm dsmType) {
		super(dsmType);
    }

    public String getName() {
		return "RootDoc";
    }

    @Override
    public TypeRef[] getAttributeDefinitions() {
		return new TypeRef[] {
			new NamedTypeRef("Doc")
		};
	}

    @Override
    public com.syrenix.api.dsm.AttributeType[] getAttributeTypes() {
		return this.properties;
	}

    @Override
    public com.syrenix.api.dsm.ChildDefinition[] getChildDefinitions() {
		return children;
	}

    @Override
    boolean matchesType(Object docValue) {
		return docValue instanceof RootDoc;
    }

private DocAttribute[] properties = new DocAttribute[] {
	new DocAttribute("classes", 11, 1, "ClassDoc") {
		@Override
        final Object[] getValues(Object docElement) {
			return ((RootDoc) docElement).classes();
		}
	},  // end of classes(Attribute

	new DocAttribute("specifiedClasses", 11, 1, "ClassDoc") {
		// Exposed as an attribute only when root.mode is 1. Mode 0 exposes the same array as
		// ClassDoc children.
		@Override
		public boolean isEnabled() {
			return root.mode == 1;
		}
		@Override
        final Object[] getValues(Object docElement) {
			return ((RootDoc) docElement).specifiedClasses();
		}
	},  // end of specifiedClasses(Attribute

};

private CollectionDescriptor[] children = new CollectionDescriptor[] {
	new CollectionDescriptor("ClassDoc", this) {
		@Override
		public boolean isApplicable() {
			return root.mode == 0;
		}

		@Override
		final Object[] getChildren(Object docElement2) {
            return ((RootDoc) docElement2).specifiedClasses();
		};
	},  // end of specifiedClasses(Element

	new CollectionDescriptor("PackageDoc", this) {
		@Override
		final Object[] getChildren(Object docElement2) {
            return ((RootDoc) docElement2).specifiedPackages();
		};
	}  // end of specifiedPackages(Element

};


}  // end of class RootDocType
