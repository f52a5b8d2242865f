/*
 * Describes annotation-type documentation objects to the DSM layer. matchesType accepts only
 * AnnotationTypeDoc instances, and the label ties this model to the ClassDoc model. The single
 * facet exposes the annotation's elements as children. createParentElement places each instance
 * under its enclosing class, or under its package when it has no enclosing class.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ProgramElementDoc;

/**
 * DSM for elements of type <code>AnnotationTypeDoc</code>.
 */
public final class AnnotationTypeDocModel extends BaseDocElement {
	static final String className="AnnotationTypeDoc";
	/**
	 * One collection whose children are the AnnotationTypeElementDoc entries returned by
	 * elements(); getFacets hands this same array out on every call.
	 */
	private CollectionDescriptor[] collections={
		new CollectionDescriptor("AnnotationTypeElementDoc",this)
		{
			@Override
			final Object[] getChildObjects(Object data) {
				return ((AnnotationTypeDoc)data).elements();
			}
		},
	};
	
	public AnnotationTypeDocModel(RootDocDsm parent) {
		super(parent);
	}
	public String getIdentifier() {
		return className;
	}

	@Override
	public DSMLabeled[] getLabeledValues() {
		return new DSMLabeled[]{new LabeledString("ClassDoc")};
	}
	@Override
	public DSMFacet[] getFacets() {
		return collections;
	}	
	@Override
	boolean matchesType(Object data) {
		return data instanceof AnnotationTypeDoc;
	}
	
	@Override
	DSMElement createParentElement(Object data,JavadocDsm dsm) {
		JavadocElement el;
		// A nested annotation type has a containing class; when this returns null the element
		// falls through to the package branch.
		ClassDoc parent=((ProgramElementDoc)data).containingClass();
		if(parent!=null)
			el=dsm.createElement(parent,dsm.classElement);
		else
			el=dsm.createElement(((ProgramElementDoc)data).containingPackage(),dsm.packageElement);
		return el;
	}
}
