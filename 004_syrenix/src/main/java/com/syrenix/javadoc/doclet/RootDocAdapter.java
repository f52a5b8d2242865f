/*
 * Exposes a javadoc RootDoc as a DSM element. The classes attribute returns every class javadoc
 * documents; specifiedClasses returns only those named on the command line. Of the two relations,
 * ClassDoc follows specifiedClasses rather than classes, and PackageDoc follows specifiedPackages.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.RootDoc;

/**
 * Describes RootDoc interface.
 * <p>RootDoc
 *         <_ name="classes" type="ClassDoc" kind="list"/>
 *         <_ name="specifiedClasses" type="ClassDoc" kind="list"/>
 *         <_ name="specifiedPackages" type="PackageDoc" kind="list"/>
 *      </p>
 */
public final class RootDocAdapter extends AbstractDocElement {

	final static String ROOT_DOC_NAME = "RootDoc";
	
	private Property[] attributes = {
			new Property("classes", 
					11, 1, "ClassDoc") {
				final Object[] extractValues(Object element) {
					RootDoc rootDoc = (RootDoc) element;
					return rootDoc.classes();
				}
	        },
			new Property("specifiedClasses", 
					11, 1, "ClassDoc") {

				// Whether specifiedClasses is optional and whether the ClassDoc relation is
				// required both depend on the same context kind field, at 1 and 0 respectively.
				public boolean isOptional() {
					return RootDocAdapter.this.context.kind == 1;
				}

				final Object[] extractValues(Object element) {
					RootDoc rootDoc = (RootDoc) element;
					return rootDoc.specifiedClasses();
				}
	        },
	};

	private ElementIterator[] relations = {
			new ElementIterator("ClassDoc", this) {
				public boolean isRequired() {
					return RootDocAdapter.this.context.kind == 0;
				}

				// Yields only the specified classes. Classes that javadoc documents without their
				// being named are reachable through the classes attribute but not through this
				// relation.
				final Object[] children(Object obj) {
					RootDoc rd = (RootDoc) obj;
					return rd.specifiedClasses();
				}
        	},
			new ElementIterator("PackageDoc", this) {
				final Object[] children(Object obj) {
					RootDoc rd = (RootDoc) obj;
					return rd.specifiedPackages();
				}
        	},
	};
	

	public RootDocAdapter(RootDocElement holder) {
	    super(holder);
	}

	public String getIdentifier() {
		return ROOT_DOC_NAME;
	}

    public DSMLabeled[] getLabeledValues() {
    	return new DSMLabeled[] {new LabeledString("Doc")};
    }

	
	public DSMElementAttribute[] getAttributeDefs() {
	    return attributes;
	}
	
	public DSMFacet[] getFacets() {
		return relations;
	}
	
	/**
	 * DSM lookups that list this type as expected accept only RootDoc objects.
	 */
	boolean matches(Object element) {
		return element instanceof RootDoc;
	}
}
