/*
 * Maps constructor documentation into the DSM. It accepts only ConstructorDoc data, labels itself
 * with ExecutableMemberDoc, and attaches each constructor to the DSM element built for its
 * declaring class.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.ProgramElementDoc;

/**
 * DSM for elements of type <code>ConstructorDoc</code>. 
 */
public final class ConstructorDocModel extends BaseDocElement {
	static final String className="ConstructorDoc";
	
	public ConstructorDocModel(RootDocDsm parent) {
		super(parent);
	}
	public String getIdentifier() {
		return className;
	}

	@Override
	public DSMLabeled[] getLabeledValues() {
		return new DSMLabeled[]{new LabeledString("ExecutableMemberDoc")};
	}
	
	@Override
	boolean matchesType(Object data) {
		return data instanceof ConstructorDoc;
	}
	
	@Override
	DSMElement createParentElement(Object data,JavadocDsm dsm) {
		// There is no package fallback here: the parent is always built from containingClass()
		// with the class element model.
		return dsm.createElement(((ProgramElementDoc)data).containingClass(),dsm.classElement);
	}	
}
