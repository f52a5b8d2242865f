/*
 * Describes the FieldDoc element type to the DSM. The properties read the constant value and its
 * expression, the transient and volatile modifiers, the serial field tags and the field's type.
 * One facet lists the type as the only child. resolveParent always returns the field's containing
 * class, wrapped with dsm.interfaceElement.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.ProgramElementDoc;

public final class FieldDocModel extends AbstractDocElement {
	static final String TAG = "FieldDoc";

	private Property[] properties = {
		new Property("constantValue", 13) {
			final Object extractValue(Object element) {
				return ((FieldDoc)element).constantValue();
			}
		},		
		new Property("constantValueExpression", 2) {
			final Object extractValue(Object element) {
				return ((FieldDoc)element).constantValueExpression();
			}
		},		
		new Property("isTransient", 5) {
			final Object extractValue(Object element) {
				return ((FieldDoc)element).isTransient() ? Boolean.TRUE: Boolean.FALSE;
			}
		},
		new Property("isVolatile", 5) {
			final Object extractValue(Object element) {
				return ((FieldDoc)element).isVolatile() ? Boolean.TRUE: Boolean.FALSE;
			}
		},
		new Property("serialFieldTags", 11, 1, "SerialFieldTag") {
			// Flags 1 makes this multi-valued, so getValue returns this array unchanged.
			final Object[] extractValues(Object element) {
				return ((FieldDoc)element).serialFieldTags();
			}
		},		
		new Property("type", 11, 0, "Type") {
			// The attribute is optional only when kind is 1, and the Type facet below is required
			// only when kind is 0. Under kind 0 the type is therefore required both as an
			// attribute and as a child. Under kind 1 it is required as neither.
			public boolean isOptional() { return context.kind == 1; }
			final Object extractValue(Object element) {
				return ((FieldDoc)element).type();
			}
		},		
	};
	
	private ElementIterator[] memberKinds = {
		new ElementIterator("Type", this) {
			public boolean isRequired() { return context.kind == 0; }
			final Object[] children(Object element) {
				// Puts the single type in a one-element array, so the facet always lists exactly
				// one child.
				return new Object[] { ((FieldDoc)element).type() };
			}
		},		
	};
	
	public FieldDocModel(RootDocElement context) {
		super(context);
	}

	public String getIdentifier() {
		return TAG;
	}
	
	public DSMLabeled[] getLabeledValues() {
		return new DSMLabeled[] {
			new LabeledString("MemberDoc")
		};
	}
	
	public DSMElementAttribute[] getAttributeDefs() {
		return properties;
	}
	
	public DSMFacet[] getFacets() {
		return memberKinds;
	}
	
	boolean matches(Object element) {
		return (element instanceof FieldDoc);
	}
	
	DSMElement resolveParent(Object element, DocletDSM dsm) {
		// The cast works because matches accepts only FieldDoc. The parent is built fresh from the
		// containing class on every call.
		return dsm.createElement(((ProgramElementDoc)element).containingClass(), dsm.interfaceElement);
	}
}
