/*
 * Describes a Javadoc class to the model as a "ClassDoc" element type. Its attribute definitions
 * read their values straight from a ClassDoc, and its collection descriptors list the members that
 * can be enumerated as child elements. JavadocElement hands its wrapped object to these
 * definitions and calls createParentElement to climb to the enclosing class or package. Some
 * attribute and child definitions change with root.mode.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.LabeledString;
import com.syrenix.api.dsm.DSMLabeled;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ProgramElementDoc;

public final class ClassDocType extends BaseDocElement
{
	static final String CLASS_DOC_NAME = "ClassDoc";
	
	/**
	 * Attributes built with count 1 have flag bit 1 set, so JavadocElement reads them through
	 * getValues as arrays. Attributes built with count 0 or with the two-argument constructor are
	 * read through getValue. Each anonymous subclass overrides only the one method its flag
	 * selects, and the inherited default derives the other from it.
	 */
	private DocAttribute[] classAttributes = 
	{
		new DocAttribute("allConstructors", 11, 1, "ConstructorDoc")
		{
			@Override final Object[] getValues(Object owner){ return ((ClassDoc)owner).constructors(false); }
		},
		new DocAttribute("allFields", 11, 1, "FieldDoc")
		{
			@Override final Object[] getValues(Object owner){ return ((ClassDoc)owner).fields(false); }
		},
		new DocAttribute("allInnerClasses", 11, 1, "ClassDoc")
		{
			@Override final Object[] getValues(Object owner){ return ((ClassDoc)owner).innerClasses(false); }
		},
		new DocAttribute("allMethods", 11, 1, "MethodDoc")
		{
			@Override final Object[] getValues(Object owner){ return ((ClassDoc)owner).methods(false); }
		},
		new DocAttribute("definesSerializableFields", 5)
		{
			// Boolean results are boxed into the shared Boolean constants, so a false flag is
			// still a non-null value and hasAttr reports it as present.
			@Override final Object getValue(Object owner){ return ((ClassDoc)owner).definesSerializableFields() ? Boolean.TRUE : Boolean.FALSE; }
		},
		new DocAttribute("enumConstants", 11, 1, "FieldDoc")
		{
			@Override final Object[] getValues(Object owner){ return ((ClassDoc)owner).enumConstants(); }
		},
		new DocAttribute("importedClasses", 11, 1, "ClassDoc")
		{
			@Override final Object[] getValues(Object owner){ return ((ClassDoc)owner).importedClasses(); }
		},
		new DocAttribute("importedPackages", 11, 1, "PackageDoc")
		{
			@Override final Object[] getValues(Object owner){ return ((ClassDoc)owner).importedPackages(); }
		},
		new DocAttribute("interfaces", 11, 1, "ClassDoc")
		{
			@Override final Object[] getValues(Object owner){ return ((ClassDoc)owner).interfaces(); }
		},
		new DocAttribute("interfaceTypes", 11, 1, "Type")
		{
			@Override final Object[] getValues(Object owner){ return ((ClassDoc)owner).interfaceTypes(); }
		},
		new DocAttribute("isAbstract", 5)
		{
			@Override final Object getValue(Object owner){ return ((ClassDoc)owner).isAbstract() ? Boolean.TRUE : Boolean.FALSE; }
		},
		new DocAttribute("isExternalizable", 5)
		{
			@Override final Object getValue(Object owner){ return ((ClassDoc)owner).isExternalizable() ? Boolean.TRUE : Boolean.FALSE; }
		},
		new DocAttribute("isSerializable", 5)
		{
			@Override final Object getValue(Object owner){ return ((ClassDoc)owner).isSerializable() ? Boolean.TRUE : Boolean.FALSE; }
		},
		new DocAttribute("serializableFields", 11, 1, "FieldDoc")
		{
			@Override final Object[] getValues(Object owner){ return ((ClassDoc)owner).serializableFields(); }
		},
		new DocAttribute("serializationMethods", 11, 1, "MethodDoc")
		{
			@Override final Object[] getValues(Object owner){ return ((ClassDoc)owner).serializationMethods(); }
		},
		new DocAttribute("superclass", 11, 0, "ClassDoc")
		{
			// Single-valued with flag 0, so getAttr yields nothing when there is no superclass and
			// superclass() returns null.
			@Override final Object getValue(Object owner){ return ((ClassDoc)owner).superclass(); }
		},
		new DocAttribute("superclassType", 11, 0, "Type")
		{
			@Override final Object getValue(Object owner){ return ((ClassDoc)owner).superclassType(); }
		},
		new DocAttribute("typeParameters", 11, 1, "TypeVariable")
		{
			// This attribute is optional only when root.mode is 0, while the TypeVariable child
			// below is required only when root.mode is 1.
			@Override public boolean isOptional(){ return root.mode == 0; }
			@Override final Object[] getValues(Object owner){ return ((ClassDoc)owner).typeParameters(); }
		},
		new DocAttribute("typeParamTags", 11, 1, "ParamTag")
		{
			@Override final Object[] getValues(Object owner){ return ((ClassDoc)owner).typeParamTags(); }
		},
	};
	
	/**
	 * Each descriptor names its child element type and passes this type as owner.
	 * JavadocElement.findElements uses this only if the element's data matches this type.
	 */
	private CollectionDescriptor[] classChildren = 
	{
		new CollectionDescriptor("ConstructorDoc", this)
		{				
			@Override final Object[] getChildObjects(Object owner){ return ((ClassDoc)owner).constructors(); }
		},
		new CollectionDescriptor("FieldDoc", this)
		{				
			@Override final Object[] getChildObjects(Object owner){ return ((ClassDoc)owner).fields(); }
		},
		new CollectionDescriptor("ClassDoc", this)
		{				
			@Override final Object[] getChildObjects(Object owner){ return ((ClassDoc)owner).innerClasses(); }
		},
		new CollectionDescriptor("MethodDoc", this)
		{				
			@Override final Object[] getChildObjects(Object owner){ return ((ClassDoc)owner).methods(); }
		},
		new CollectionDescriptor("TypeVariable", this)
		{				
			@Override public boolean isRequired(){ return ClassDocType.this.root.mode == 1; }
			@Override final Object[] getChildObjects(Object owner){ return ((ClassDoc)owner).typeParameters(); }
		},
	};
		
	public ClassDocType(RootDocDsm root) { super(root); }
	
	public String getIdentifier(){ return CLASS_DOC_NAME; }
			
	/**
	 * Labels this type with the names of the Javadoc interfaces a ClassDoc extends.
	 */
	@Override public DSMLabeled[] getLabeledValues(){ return new DSMLabeled[]{ new LabeledString("ProgramElementDoc"), new LabeledString("Type")}; }
	@Override public DSMElementAttribute[] getAttributeDefs(){ return classAttributes; }
	
	@Override public DSMFacet[] getFacets(){ return classChildren; }
		
	/**
	 * Any ClassDoc matches, nested or not, so ancestor searches stop at the nearest enclosing
	 * class.
	 */
	@Override boolean matchesType(Object object){ return object instanceof ClassDoc; }
	
	@Override
	DSMElement createParentElement(Object owner, JavadocDsm context)
	{
		JavadocElement parent;
		// containingClass() is null for a top-level class. A nested class therefore gets its outer
		// class as parent, and any other class gets its package element.
		ClassDoc containing = ((ProgramElementDoc)owner).containingClass();
		if(containing != null)
			parent = context.createElement(containing, context.classElement);
		else
			parent = context.createElement(((ProgramElementDoc)owner).containingPackage(), context.packageElement);
		return parent;		
	}	
}
