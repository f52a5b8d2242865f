/*
 * Defines two DSM element types in the same shape: AnnotationDesc and its nested ElementValuePair.
 * Each has a Property array of value attributes returned by getAttributeDefs, an ElementIterator
 * array of relations returned by getFacets, a fixed identifier string, and isCollection false. The
 * AnnotationDesc relation names its child type through ELEMENT_VALUE_PAIR_NAME, which links the
 * outer type to the nested one. ElementValuePair in turn relates to AnnotationTypeElementDoc and
 * AnnotationValue.
 */
package com.syrenix.javadoc.doclet;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;

/**
 *<p>AnnotationDesc
 *         <_ name="annotationType" type="AnnotationTypeDoc" kind="value"/>
 *         <_ name="elementValues" type="AnnotationDesc.ElementValuePair" kind="list"/>
 *      </p>
 */
public final class AnnotationDescAdapter extends AbstractDocElement {

	/**
	 * Returned by getIdentifier and also used by ParameterAdapter to name its relation to this
	 * type, so a change here affects both.
	 */
	static final String ANNOTATION_DESC_NAME = "AnnotationDesc";

	private Property[] attributes = {
			new Property("annotationType", 
					11, 0, "AnnotationTypeDoc") {
				final Object extractValue(Object element) {
					//TODO - not implemented yet 
					return null;
				}
	        },
	};
	
	private ElementIterator[] relations = {
			new ElementIterator(ElementValuePairAdapter.ELEMENT_VALUE_PAIR_NAME, this) {
				final Object[] children(Object obj) {
					//TODO - not implemented yet
					return null;
				}
			},
	};

	public AnnotationDescAdapter(RootDocElement holder) {
		super(holder);
	}

	public String getIdentifier() {
		return ANNOTATION_DESC_NAME;
	}

	public DSMElementAttribute[] getAttributeDefs() {
	    return attributes;
	}
	
	public DSMFacet[] getFacets() {
		return relations;
	}
	
	boolean matches(Object element) {
		//TODO not implemented yet
		return false;
	}

	boolean isCollection() {
		return false;
	}
	
	
	//--- ElementValuePair adapter
	public final static class ElementValuePairAdapter extends AbstractDocElement {

		/**
		 * Shared by getIdentifier below and by the outer AnnotationDesc relation, so both refer to
		 * the same identifier.
		 */
		static final String ELEMENT_VALUE_PAIR_NAME = "AnnotationDesc.ElementValuePair";
		
		private Property[] attributes = {
				new Property("element", 
						11, 0, "AnnotationTypeElementDoc") {

					// The element attribute is optional only when the owning context's kind is 1;
					// the matching relation below is required only when kind is 0.
					public boolean isOptional() {
						return ElementValuePairAdapter.this.context.kind == 1;
					}

					final Object extractValue(Object element) {
						//TODO - not implemented
						return null;
					}
		        },
		};
		
		private ElementIterator[] relations = {
				new ElementIterator("AnnotationTypeElementDoc", this) {
					public boolean isRequired() {
						return ElementValuePairAdapter.this.context.kind == 0;
					}

					final Object[] children(Object obj) {
						//TODO - not implemented
						return null;
					}
	        	},
				new ElementIterator("AnnotationValue", this) {
					final Object[] children(Object obj) {
						//TODO - not implemented
						return null;
					}
	        	},
		};

		public ElementValuePairAdapter(RootDocElement holder) {
			super(holder);
		}

		public String getIdentifier() {
			return ELEMENT_VALUE_PAIR_NAME;
		}

		public DSMElementAttribute[] getAttributeDefs() {
		    return attributes;
		}
		
		public DSMFacet[] getFacets() {
		    return relations;
		}
		
		
		boolean matches(Object element) {
			//TODO - not-implemented
			return false;
		}

		boolean isCollection() {
			return false;
		}
	}

}
