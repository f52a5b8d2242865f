/*
 * Describes the ParameterizedType DSM element through five attribute definitions and a fixed
 * label. Attributes built with 0 as the third argument override extractValue for one value.
 * interfaceTypes and typeArguments pass 1 and override extractValues for an array, matching the
 * value and list kinds in the class comment. getFacets is not overridden here.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;

/**
 *  <p>ParameterizedType
 *         <_ name="asClassDoc" type="ClassDoc" kind="value"/>
 *         <_ name="containingType" type="Type" kind="value"/>
 *         <_ name="interfaceTypes" type="Type" kind="list"/>
 *         <_ name="superclassType" type="Type" kind="value"/>
 *         <_ name="typeArguments" type="Type" kind="list"/>
 *      </p>
 */
public final class ParameterizedTypeAdapter extends AbstractDocElement {

	static final String PARAMETERIZED_TYPE_NAME = "ParameterizedType";

	private Property[] attributes = {
			new Property("asClassDoc", 
					11, 0, "ClassDoc") {
				final Object extractValue(Object element) {
					//TODO not implemented
					return null;
				}
	        },
			new Property("containingType", 
					11, 0, "Type") {
				final Object extractValue(Object element) {
					//TODO not implemented
					return null;
				}
	        },
			new Property("interfaceTypes", 
					11, 1, "Type") {
				final Object[] extractValues(Object element) {
					//TODO not implemented
					return null;
				}
	        },
			new Property("superclassType", 
					11, 0, "Type") {
				final Object extractValue(Object element) {
					//TODO not implemented
					return null;
				}
	        },
			new Property("typeArguments", 
					11, 1, "Type") {
				final Object[] extractValues(Object element) {
					//TODO not implemented
					return null;
				}
	        },
	};

	public ParameterizedTypeAdapter(RootDocElement holder) {
		super(holder);
	}

	public String getIdentifier() {
		return PARAMETERIZED_TYPE_NAME;
	}

    /**
     * Builds a new one-element array labelled "Type" on each call, the same pattern RootDocAdapter
     * uses with "Doc".
     */
    public DSMLabeled[] getLabeledValues() {
    	return new DSMLabeled[] {new LabeledString("Type")};
    }

	
	public DSMElementAttribute[] getAttributeDefs() {
	    return attributes;
	}
	
	boolean matches(Object element) {
		return false;		//TODO not-implemented
	}

}
