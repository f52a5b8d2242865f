/*
 * Describes a javadoc Parameter as a DSM element. The name and typeName attributes come straight
 * from the Parameter, and the type attribute yields its Type. The relations lead to annotation
 * descriptions and to the parameter's Type. matches accepts any Parameter, so DSM lookups that
 * expect this type select it for such objects.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.sun.javadoc.Parameter;

/**
 * {@link com.sun.javadoc.Parameter} proxy.
 *
 * <p>Parameter
 *         <_ name="name" type="java.lang.String" kind="value"/>
 *         <_ name="typeName" type="java.lang.String" kind="value"/>
 *         <_ name="type" type="Type" kind="value"/>
 *      </p>
 */
public final class ParameterAdapter extends AbstractDocElement {

	static final String PARAMETER_NAME_LOOKUP = "Parameter";

    private Property[] attributes = {
		new Property("name", 
				2) {
			final Object extractValue(Object element) {
				Parameter param = (Parameter) element;
				return param.name();
			}
        },
		new Property("typeName", 
				2) {
			final Object extractValue(Object element) {
				Parameter param = (Parameter) element;
				return param.typeName();
			}
        },
		new Property("type", 
				11, 0, "Type") {

			// The type attribute is optional only when the context kind is 1, while the Type
			// relation below is required only when kind is 0. Both depend on the same field.
			public boolean isOptional() {
				return ParameterAdapter.this.context.kind == 1;
			}
			
			final Object extractValue(Object element) {
				Parameter param = (Parameter) element;
				return param.type();
			}
        },
	};
	
	private ElementIterator[] relations = {
			new ElementIterator(AnnotationDescAdapter.ANNOTATION_DESC_NAME, this) {
				final Object[] children(Object obj) {
					//TODO not-implemented
					return null;
				}
        	},
			new ElementIterator("Type", this) {
				public boolean isRequired() {
					return ParameterAdapter.this.context.kind == 0;
				}

				// Wraps the single Type in a one-element array, since children returns an array.
				final Object[] children(Object obj) {
					Parameter param = (Parameter) obj;
					return new Object[] {param.type()};
				}
        	},
	};
	
	public ParameterAdapter(RootDocElement holder) {
		super(holder);
	}

	public String getIdentifier() {
		return PARAMETER_NAME_LOOKUP;
	}

	public DSMElementAttribute[] getAttributeDefs() {
		return attributes;
	}

	public DSMFacet[] getFacets() {
		return relations;
	}

	
	//--- utilities
	boolean matches(Object element) {
		return element instanceof Parameter;
	}

	boolean isCollection() {
		return false;
	}

}
