/*
 * Describes the javadoc RootDoc, the top of the doc tree, to the DSM under the label "Doc". Its
 * attributes list all classes and the specified classes. Its child collections hold the specified
 * classes and the specified packages, each read straight from the RootDoc.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.LabeledString;
import com.syrenix.api.dsm.DSMLabeled;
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

    public String getIdentifier() {
		return "RootDoc";
    }

    @Override
    public DSMLabeled[] getLabeledValues() {
		return new DSMLabeled[] {
			new LabeledString("Doc")
		};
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
		return docValue instanceof RootDoc;
    }

private DocAttribute[] properties = new DocAttribute[] {
	new DocAttribute("classes", 11, 1, "ClassDoc") {
		@Override
        final Object[] getValues(Object docElement) {
			// classes() can hold more than the specifiedClasses() that the child collection below
			// uses.
			return ((RootDoc) docElement).classes();
		}
	},  // end of classes(Attribute

	new DocAttribute("specifiedClasses", 11, 1, "ClassDoc") {
		@Override
		public boolean isOptional() {
			// Optional only when root.mode is 1, whereas the ClassDoc children below are required
			// only when root.mode is 0.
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
		public boolean isRequired() {
			return root.mode == 0;
		}

		@Override
		final Object[] getChildObjects(Object owner) {
            return ((RootDoc) owner).specifiedClasses();
		};
	},  // end of specifiedClasses(Element

	new CollectionDescriptor("PackageDoc", this) {
		@Override
		final Object[] getChildObjects(Object owner) {
            // There is no isRequired override here, so this collection keeps
            // CollectionDescriptor's default.
            return ((RootDoc) owner).specifiedPackages();
		};
	}  // end of specifiedPackages(Element

};


}  // end of class RootDocType
