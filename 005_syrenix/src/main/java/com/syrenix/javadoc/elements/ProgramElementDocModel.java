/*
 * Generic DSM model for any ProgramElementDoc. Its attributes read containment, access flags,
 * modifier text and bits, and the qualified name straight from the Doclet object, and one facet
 * lists the element's annotations. The label ties it to the Doc model. createParentElement
 * attaches an element to its enclosing class, or to its package when there is none.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.LabeledString;
import com.syrenix.ui.ArrayUtil;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ProgramElementDoc;

/**
 * DSM for elements of type <code>ProgramElementDoc</code>.
 */
public final class ProgramElementDocModel extends BaseDocElement {
	static final String className="ProgramElementDoc";
	/**
	 * Each entry overrides getValue to cast the data to ProgramElementDoc and read one property.
	 * The boolean flags are returned as the shared Boolean.TRUE and Boolean.FALSE constants.
	 */
	private DocAttribute[] properties={

		new DocAttribute("containingClass",11,0,"ClassDoc")
		{
			@Override
			final Object getValue(Object data) {
				return ((ProgramElementDoc)data).containingClass();
			}
		},	
		new DocAttribute("containingPackage",11,0,"PackageDoc")
		{
			@Override
			final Object getValue(Object data) {
				return ((ProgramElementDoc)data).containingPackage();
			}
		},
		new DocAttribute("containingPackageName",2)
		{
			@Override
			final Object getValue(Object data) {
				// Derived through containingPackage rather than read directly, giving that
				// package's name().
				return ((ProgramElementDoc)data).containingPackage().name();
			}
		},
		new DocAttribute("isFinal",5)
		{
			@Override
			final Object getValue(Object data) {
				return ((ProgramElementDoc)data).isFinal()?Boolean.TRUE:Boolean.FALSE;
			}
		},
		new DocAttribute("isPackagePrivate",5)
		{
			@Override
			final Object getValue(Object data) {
				return ((ProgramElementDoc)data).isPackagePrivate()?Boolean.TRUE:Boolean.FALSE;
			}
		},
		new DocAttribute("isPrivate",5)
		{
			@Override
			final Object getValue(Object data) {
				return ((ProgramElementDoc)data).isPrivate()?Boolean.TRUE:Boolean.FALSE;
			}
		},
		new DocAttribute("isProtected",5)
		{
			@Override
			final Object getValue(Object data) {
				return ((ProgramElementDoc)data).isProtected()?Boolean.TRUE:Boolean.FALSE;
			}
		},
		new DocAttribute("isPublic",5)
		{
			@Override
			final Object getValue(Object data) {
				return ((ProgramElementDoc)data).isPublic()?Boolean.TRUE:Boolean.FALSE;
			}
		},
		new DocAttribute("isStatic",5)
		{
			@Override
			final Object getValue(Object data) {
				return ((ProgramElementDoc)data).isStatic()?Boolean.TRUE:Boolean.FALSE;
			}
		},
		new DocAttribute("modifiers",2)
		{
			@Override
			final Object getValue(Object data) {
				return ((ProgramElementDoc)data).modifiers();
			}
		},
		new DocAttribute("modifierSpecifier",4)
		{
			@Override
			final Object getValue(Object data) {
				// The int is boxed through ArrayUtil.boxInt because attribute values are returned
				// as Object. Its bits follow java.lang.reflect.Modifier, so a public static
				// element gives 1|8 = 9.
				return ArrayUtil.boxInt(((ProgramElementDoc)data).modifierSpecifier());
			}
		},
		new DocAttribute("qualifiedName",2)
		{
			@Override
			final Object getValue(Object data) {
				return ((ProgramElementDoc)data).qualifiedName();
			}
		},
	};
	private CollectionDescriptor[] collections={
		new CollectionDescriptor("AnnotationDesc",this)
		{
			@Override
			final Object[] getChildObjects(Object data) {
				return ((ProgramElementDoc)data).annotations();
			}
		},
	};
	
	public ProgramElementDocModel(RootDocDsm parent) {
		super(parent);
	}
	public String getIdentifier() {
		return className;
	}

	@Override
	public DSMLabeled[] getLabeledValues() {
		return new DSMLabeled[]{new LabeledString("Doc")};
	}
	@Override
	public DSMElementAttribute[] getAttributeDefs() {
		return properties;
	}
	@Override
	public DSMFacet[] getFacets() {
		return collections;
	}	
	@Override
	boolean matchesType(Object data) {
		return data instanceof ProgramElementDoc;
	}
	
	@Override
	DSMElement createParentElement(Object data,JavadocDsm dsm) {
		JavadocElement el;
		// A null containing class sends the element to its package; a nested class or a member of
		// a class takes the class branch.
		ClassDoc parent=((ProgramElementDoc)data).containingClass();
		if(parent!=null)
			el=dsm.createElement(parent,dsm.classElement);
		else
			el=dsm.createElement(((ProgramElementDoc)data).containingPackage(),dsm.packageElement);
		return el;
	}
}
