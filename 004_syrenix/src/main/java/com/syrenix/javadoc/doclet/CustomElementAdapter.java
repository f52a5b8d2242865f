package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;

/**
 * Custom Doclet API. Allows to wrap a value to the DSM element.
 */
public final class CustomElementAdapter extends AbstractDocElement {

	public CustomElementAdapter(RootDocElement holder) {
		super(holder);
	}

	public String getIdentifier() {
		return "#CUSTOM";
	}

	public int getKind() {
		return 13;
	}
	
	public boolean isValidFor(DSMElement element) {
		return element instanceof DocElementType;
	}
	
	//--- utilities
	boolean matches(Object element) {
		return element instanceof DocElementType;
	}

	DSMElement resolveElement(DocletDSM doclet, Object element) {
		return (DocElementType) element;
	}
	
}
