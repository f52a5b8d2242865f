/*
 * Describes the ThrowsTag element type to the DSM, labelled as a Tag. Four single-valued
 * properties read the thrown exception as a ClassDoc and as a Type, along with its name and its
 * comment text. matches accepts only ThrowsTag objects.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.ThrowsTag;

public final class ThrowsTagType extends AbstractDocElement {
	static final String TAG = "ThrowsTag";

	private Property[] properties = {
		new Property("exception", 11, 0, "ClassDoc") {
			final Object extractValue(Object element) {
				return ((ThrowsTag)element).exception();
			}
		},		
		new Property("exceptionComment", 2) {
			// The two text attributes carry no element type name, so getPattern returns null for
			// them.
			final Object extractValue(Object element) {
				return ((ThrowsTag)element).exceptionComment();
			}
		},		
		new Property("exceptionName", 2) {
			final Object extractValue(Object element) {
				return ((ThrowsTag)element).exceptionName();
			}
		},		
		new Property("exceptionType", 11, 0, "Type") {
			final Object extractValue(Object element) {
				return ((ThrowsTag)element).exceptionType();
			}
		},		
	};

	public ThrowsTagType(RootDocElement context) {
		super(context);
	}

	public String getIdentifier() {
		return TAG;
	}
	
	public DSMLabeled[] getLabeledValues() {
		return new DSMLabeled[] {
			new LabeledString("Tag")
		};
	}
	
	public DSMElementAttribute[] getAttributeDefs() {
		return properties;
	}
	
	boolean matches(Object element) {
		return (element instanceof ThrowsTag);
	}
}
