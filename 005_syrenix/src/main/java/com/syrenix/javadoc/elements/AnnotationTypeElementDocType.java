package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMAttribute;
import com.syrenix.api.dsm.DSMCollection;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMTypeRef;
import com.syrenix.api.dsm.NamedDSMTypeRef;
import com.sun.javadoc.AnnotationTypeElementDoc;
import com.sun.javadoc.AnnotationValue;
import com.sun.javadoc.ProgramElementDoc;

/**
 * DSM type for annotation type elements, based on MethodDoc. The default value is exposed either
 * as an attribute or as a collection, chosen by root.mode.
 */
public final class AnnotationTypeElementDocType extends BaseDocElement
{
	final static String typeName = "AnnotationTypeElementDoc";

	public AnnotationTypeElementDocType(RootDocDsm document)
	{
		super(document);
	}

	public String getTypeName()
	{
		return typeName;
	}

	@Override
	public DSMTypeRef[] getBaseTypes()
	{
		return new DSMTypeRef[] {

		new NamedDSMTypeRef("MethodDoc") };
	}

	private DocAttribute[] properties = new DocAttribute[] {

		new DocAttribute("defaultValue", 11, 0,
				"AnnotationValue")
		{
			@Override
			public boolean isEnabled()
			{
				// The attribute is enabled only when root.mode is 0, and the collection below is
				// active only when it is 1. At most one of them shows the default value.
				return AnnotationTypeElementDocType.this.root.mode == 0;
			}

			@Override
			final Object getValue(Object data)
			{
				return ((AnnotationTypeElementDoc) data).defaultValue();
			}
		}

	};

	private CollectionDescriptor[] methods = new CollectionDescriptor[] {

		new CollectionDescriptor("AnnotationValue", this)
		{
			@Override
			public boolean isActive()
			{
				return AnnotationTypeElementDocType.this.root.mode == 1;
			}

			@Override
			final Object[] getItems(Object data)
			{
				// defaultValue() is null when the element declares no default. The collection then
				// returns null instead of an array.
				AnnotationValue val = ((AnnotationTypeElementDoc) data).defaultValue();

				return val != null ? new Object[] { val } : null;
			}
		}

	};

	@Override
	public DSMAttribute[] getAttributes()
	{
		return properties;
	}

	@Override
	public DSMCollection[] getCollections()
	{
		return methods;
	}

	@Override
	boolean matchesType(Object data)
	{
		return data instanceof AnnotationTypeElementDoc;
	}

	@Override
	DSMElement createParentElement(Object data, JavadocDsm document)
	{
		// The parent is the annotation type that declares this element, built under
		// document.classElement.
		return document.createElement(((ProgramElementDoc) data).containingClass(), document.classElement);
	}
}
