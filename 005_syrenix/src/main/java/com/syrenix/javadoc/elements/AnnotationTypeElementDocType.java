/*
 * Models the AnnotationTypeElementDoc element type for the Javadoc model. It exposes an annotation
 * element's default value twice: as the defaultValue attribute and as an AnnotationValue facet. It
 * reports MethodDoc as its labeled value and accepts data that is an AnnotationTypeElementDoc.
 * Both the attribute's optionality and the facet's requirement read root.mode: the attribute is
 * optional at mode 0 and the facet is required at mode 1. The parent element is built from the
 * containing class with the document's classElement type.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.AnnotationTypeElementDoc;
import com.sun.javadoc.AnnotationValue;
import com.sun.javadoc.ProgramElementDoc;

public final class AnnotationTypeElementDocType extends BaseDocElement
{
	final static String typeName = "AnnotationTypeElementDoc";

	public AnnotationTypeElementDocType(RootDocDsm document)
	{
		super(document);
	}

	public String getIdentifier()
	{
		return typeName;
	}

	@Override
	public DSMLabeled[] getLabeledValues()
	{
		return new DSMLabeled[] {

		new LabeledString("MethodDoc") };
	}

	private DocAttribute[] properties = new DocAttribute[] {

		new DocAttribute("defaultValue", 11, 0,
				"AnnotationValue")
		{
			@Override
			public boolean isOptional()
			{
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
			public boolean isRequired()
			{
				return AnnotationTypeElementDocType.this.root.mode == 1;
			}

			@Override
			final Object[] getChildObjects(Object data)
			{
				AnnotationValue val = ((AnnotationTypeElementDoc) data).defaultValue();

				// An element without a default yields null rather than an empty array, so it gets
				// no AnnotationValue child.
				return val != null ? new Object[] { val } : null;
			}
		}

	};

	@Override
	public DSMElementAttribute[] getAttributeDefs()
	{
		return properties;
	}

	@Override
	public DSMFacet[] getFacets()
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
		return document.createElement(((ProgramElementDoc) data).containingClass(), document.classElement);
	}
}
