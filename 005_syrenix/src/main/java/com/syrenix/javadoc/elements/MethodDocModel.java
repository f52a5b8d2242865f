/*
 * Exposes method documentation to the DSM. Attributes read abstractness, the overridden class,
 * method and type, and the return type from MethodDoc, while a facet offers the return type as a
 * child. Because the return type appears in both places, root.mode chooses between them: under
 * doclet version 2 the attribute is optional, and under version 1 the child collection is
 * required. Each method's parent element is built from its declaring class.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMLabeled;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.ProgramElementDoc;

/**
 * DSM for elements of type <code>MethodDoc</code>.
 */
public final class MethodDocModel extends BaseDocElement {
	static final String className="MethodDoc";
	private DocAttribute[] properties={
		
	        new DocAttribute("isAbstract",5)
		{
			@Override
			final Object getValue(Object data) {
				return ((MethodDoc)data).isAbstract()?Boolean.TRUE:Boolean.FALSE;	
			}
		},
	        
	        new DocAttribute("overriddenClass",11,0,"ClassDoc")
		{
			@Override
			final Object getValue(Object data) {
				return ((MethodDoc)data).overriddenClass();	
			}
		},
	        new DocAttribute("overriddenMethod",11,0,className)
		{
			@Override
			final Object getValue(Object data) {
				return ((MethodDoc)data).overriddenMethod();	
			}
		},
	        new DocAttribute("overriddenType",11,0,"Type")
		{
			@Override
			final Object getValue(Object data) {
				return ((MethodDoc)data).overriddenType();	
			}
		},
	        new DocAttribute("returnType",11,0,"Type")
		{
		    @Override
		    public boolean isOptional() {
		        // The enclosing model's root mode is checked on each call, so the answer follows
		        // the mode of the root DSM this model belongs to.
		        return MethodDocModel.this.root.mode==JavadocConstants.docletVersion2;
		    }
			@Override
			final Object getValue(Object data) {
				return ((MethodDoc)data).returnType();	
			}
		},
	    
	};
	private CollectionDescriptor[] childCollections={
	    new CollectionDescriptor("Type",this)
	    {
	        @Override
	        public boolean isRequired() {
	            // Mirrors returnType.isOptional: with docletVersion1 the return type must be
	            // present as a child; otherwise the collection is not required.
	            return MethodDocModel.this.root.mode==JavadocConstants.docletVersion1;
	        }
	        @Override
	        final Object[] getChildObjects(Object data) {
	            // Wraps the single return type in a one-element array so it can be exposed as a
	            // child collection.
	            return new Object[]{((MethodDoc)data).returnType()};
	        }
	    },
	};
	
	public MethodDocModel(RootDocDsm parent) {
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
	public DSMElementAttribute[] getAttributeDefs() {
		return properties;
	}
	@Override
	public DSMFacet[] getFacets() {
	    return childCollections;
	}	
	@Override
	boolean matchesType(Object data) {
		return data instanceof MethodDoc;
	}
	
	@Override
	DSMElement createParentElement(Object data,JavadocDsm dsm) {
		return dsm.createElement(((ProgramElementDoc)data).containingClass(),dsm.classElement);
	}
}
