/*
 * Declares the WildcardType element, labelled as a Type, with the multi-valued Type attributes
 * extendsBounds and superBounds. Both extractors return null, so these attributes never carry a
 * value. matches returns false for every object, so this type claims none.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;

public final class WildcardTypeModel extends AbstractDocElement {
	static final String TAG = "WildcardType";

	private Property[] properties = {
		new Property("extendsBounds", 11, 1, "Type") {
			final Object[] extractValues(Object element) {
				return null;
			}
		},		
		new Property("superBounds", 11, 1, "Type") {
			final Object[] extractValues(Object element) {
				return null;
			}
		},		
	};

	public WildcardTypeModel(RootDocElement context) {
		super(context);
	}

	public String getIdentifier() {
		return TAG;
	}
	
	public DSMLabeled[] getLabeledValues() {
		return new DSMLabeled[] {
			new LabeledString("Type")
		};
	}
	
	public DSMElementAttribute[] getAttributeDefs() {
		return properties;
	}
	
	boolean matches(Object element) {
		return false;
	}
}
