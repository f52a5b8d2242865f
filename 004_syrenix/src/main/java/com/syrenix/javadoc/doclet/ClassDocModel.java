/*
 * Describes the ClassDoc element type to the DSM. A table of Property objects reads attribute
 * values from a ClassDoc, and a table of ElementIterators lists its member children as facets.
 * resolveParent maps a class to the element of its containing class or package. Properties created
 * with flags 1 yield arrays through extractValues, and the rest yield one value through
 * extractValue, because Property.getValue picks the method by those flags.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ProgramElementDoc;

public final class ClassDocModel extends AbstractDocElement {
	static final String TAG = "ClassDoc";

	/**
	 * getAttributeDefs returns this array as it stands, in this order. Each anonymous subclass
	 * overrides the extractor that matches its flags: extractValues for flags 1, extractValue for
	 * the others.
	 */
	private Property[] properties = {
		new Property("allConstructors", 11, 1, "ConstructorDoc") {
			final Object[] extractValues(Object element) {
				// Passing false turns off the doclet access filter, so the "all" properties list
				// every member whatever its access. The facets below use the filtered no-argument
				// calls instead.
				return ((ClassDoc)element).constructors(false);
			}
		},
		new Property("allFields", 11, 1, "FieldDoc") {
			final Object[] extractValues(Object element) {
				return ((ClassDoc)element).fields(false);
			}
		},
		new Property("allInnerClasses", 11, 1, "ClassDoc") {
			final Object[] extractValues(Object element) {
				return ((ClassDoc)element).innerClasses(false);
			}
		},
		new Property("allMethods", 11, 1, "MethodDoc") {
			final Object[] extractValues(Object element) {
				return ((ClassDoc)element).methods(false);
			}
		},
		new Property("definesSerializableFields", 5) {
			final Object extractValue(Object element) {
				// Maps the primitive result to the shared Boolean constants rather than boxing it.
				return ((ClassDoc)element).definesSerializableFields() ? Boolean.TRUE: Boolean.FALSE;
			}
		},		
		new Property("enumConstants", 11, 1, "FieldDoc") {
			final Object[] extractValues(Object element) {
				// Always returns null, so getValue gives no value for this attribute.
				return null;
			}
		},		
		new Property("importedClasses", 11, 1, "ClassDoc") {
			final Object[] extractValues(Object element) {
				return ((ClassDoc)element).importedClasses();
			}
		},		
		new Property("importedPackages", 11, 1, "PackageDoc") {
			final Object[] extractValues(Object element) {
				return ((ClassDoc)element).importedPackages();
			}
		},		
		new Property("interfaces", 11, 1, "ClassDoc") {
			final Object[] extractValues(Object element) {
				return ((ClassDoc)element).interfaces();
			}
		},		
		new Property("interfaceTypes", 11, 1, "Type") {
			final Object[] extractValues(Object element) {
				// Reads the same interfaces() array as the interfaces property. Only the declared
				// element type name differs.
				return ((ClassDoc)element).interfaces();
			}
		},		
		new Property("isAbstract", 5) {
			final Object extractValue(Object element) {
				return ((ClassDoc)element).isAbstract() ? Boolean.TRUE: Boolean.FALSE;
			}
		},
		new Property("isExternalizable", 5) {
			final Object extractValue(Object element) {
				return ((ClassDoc)element).isExternalizable() ? Boolean.TRUE: Boolean.FALSE;
			}
		},
		new Property("isSerializable", 5) {
			final Object extractValue(Object element) {
				return ((ClassDoc)element).isSerializable() ? Boolean.TRUE: Boolean.FALSE;
			}
		},
		new Property("serializableFields", 11, 1, "FieldDoc") {
			final Object[] extractValues(Object element) {
				return ((ClassDoc)element).serializableFields();
			}
		},		
		new Property("serializationMethods", 11, 1, "MethodDoc") {
			final Object[] extractValues(Object element) {
				return ((ClassDoc)element).serializationMethods();
			}
		},		
		new Property("superclass", 11, 0, "ClassDoc") {
			final Object extractValue(Object element) {
				return ((ClassDoc)element).superclass();
			}
		},
		new Property("superclassType", 11, 0, "Type") {
			final Object extractValue(Object element) {
				return ((ClassDoc)element).superclass();
			}
		},
		new Property("typeParameters", 11, 1, "TypeVariable") {
			// The attribute is optional only while the root context's kind is 0. For any other
			// kind it is not optional.
			@Override public boolean isOptional() { return context.kind == 0; }
			final Object[] extractValues(Object element) {
				return null;
			}
		},
		new Property("typeParamTags", 11, 1, "ParamTag") {
			final Object[] extractValues(Object element) {
				return null;
			}
		}
	};
	
	/**
	 * Each iterator lists the children of one doc kind under the given type name. The calls take
	 * no filter argument, so they return the filtered member lists, unlike the "all" properties.
	 */
	private ElementIterator[] memberKinds = {
		new ElementIterator("ConstructorDoc", this) {
			final Object[] children(Object element) {
				return ((ClassDoc)element).constructors();
			}
		},		
		new ElementIterator("FieldDoc", this) {
			final Object[] children(Object element) {
				return ((ClassDoc)element).fields();
			}
		},		
		new ElementIterator("ClassDoc", this) {
			final Object[] children(Object element) {
				return ((ClassDoc)element).innerClasses();
			}
		},		
		new ElementIterator("MethodDoc", this) {
			final Object[] children(Object element) {
				return ((ClassDoc)element).methods();
			}
		},		
		new ElementIterator("TypeVariable", this) {
			// This facet is required only when the context's kind is 1. Its children call always
			// returns null.
			@Override public boolean isRequired() { return context.kind == 1; }
			final Object[] children(Object element) {
				return null;
			}
		},		
	};
	
	public ClassDocModel(RootDocElement context) {
		super(context);
	}

	public String getIdentifier() {
		return TAG;
	}
	
	public DSMLabeled[] getLabeledValues() {
		return new DSMLabeled[] {
			new LabeledString("ProgramElementDoc"),
			new LabeledString("Type")
		};
	}
	
	public DSMElementAttribute[] getAttributeDefs() {
		return properties;
	}
	
	public DSMFacet[] getFacets() {
		return memberKinds;
	}
	
	boolean matches(Object element) {
		return (element instanceof ClassDoc);
	}
	
	/**
	 * A nested class gets its containing class as parent, wrapped with dsm.interfaceElement. A
	 * top-level class gets its package, wrapped with dsm.packageElement. For example, Outer.Inner
	 * resolves to Outer, while Outer resolves to its package. The cast holds because matches
	 * accepts only ClassDoc, which is a ProgramElementDoc.
	 */
	DSMElement resolveParent(Object element, DocletDSM dsm) {
		ClassDoc doc = ((ProgramElementDoc)element).containingClass();
		DocTemplate result;
		if(doc != null) result = dsm.createElement(doc, dsm.interfaceElement);
		else result = dsm.createElement(((ProgramElementDoc)element).containingPackage(), dsm.packageElement);
		return result;
	}
}
