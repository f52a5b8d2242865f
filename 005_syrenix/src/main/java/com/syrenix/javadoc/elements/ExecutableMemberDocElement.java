/*
 * Describes constructors and methods, that is any ExecutableMemberDoc, as the DSM element type
 * "ExecutableMemberDoc", labeled "MemberDoc" through getLabeledValues. The array named children
 * supplies the attribute definitions, and the array named attributes supplies the facets. Together
 * they read signatures, flags, tags, thrown types and type parameters through the doclet API. Type
 * parameters appear both as an attribute and as a facet, and root.mode, set when the RootDoc DSM
 * loads, decides whether the attribute is optional and whether the facet is required. The parent
 * is always built from the containing class.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.LabeledString;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.ProgramElementDoc;

/**
 * DSM element type representing a <code>com.sun.javadoc.ExecutableMemberDoc</code>.
 */
public final class ExecutableMemberDocElement extends BaseDocElement
{
  static final String EXECUTABLE_MEMBER_DOC_NAME = "ExecutableMemberDoc"; 

  public ExecutableMemberDocElement(RootDocDsm root) 
  {
    super(root);
  }

  public String getIdentifier() 
  { return EXECUTABLE_MEMBER_DOC_NAME; }

  

  
  //-------  inheriance -------------//
  
  public LabeledString[] getLabeledValues()
  {  return new LabeledString[] {new LabeledString("MemberDoc") };   }
     
  
  //-------  attribute types -------------//

  public DSMElementAttribute[] getAttributeDefs() { return children; }

  private DocAttribute[] children = 
  {  
    new DocAttribute("flatSignature", 2) {
      // flatSignature uses simple type names, e.g. "(String, int)", while signature below uses
      // qualified names, "(java.lang.String, int)".
      final Object getValue(Object obj) {
        return ((ExecutableMemberDoc)obj).flatSignature();
      }          
    },
    new DocAttribute("isNative", 5) {
      final Object getValue(Object obj) {
        return ((ExecutableMemberDoc)obj).isNative() ? Boolean.TRUE:Boolean.FALSE;
      }          
    },
    new DocAttribute("isSynchronized", 5) {
      final Object getValue(Object obj) {
        return ((ExecutableMemberDoc)obj).isSynchronized() ? Boolean.TRUE:Boolean.FALSE;
      }          
    },
    new DocAttribute("isVarArgs", 5) {
      final Object getValue(Object obj) {
        return ((ExecutableMemberDoc)obj).isVarArgs() ? 
          Boolean.TRUE:Boolean.FALSE;
      }          
    },

    new DocAttribute("paramTags", 
      11,1,"ParamTag") {
      final Object[] getValues(Object obj) {
        return ((ExecutableMemberDoc)obj).paramTags();
      }          
    },

    new DocAttribute("rawSignature", 2) {
      final Object getValue(Object obj) {
        // Unlike the other entries, this value is computed by JavadocDsm.getParameterList from the
        // whole member rather than read from one doclet property.
        return JavadocDsm.getParameterList((ExecutableMemberDoc)obj);
      }          
    },
    new DocAttribute("signature", 2) {
      final Object getValue(Object obj) {
        return ((ExecutableMemberDoc)obj).signature();
      }          
    },
    new DocAttribute("thrownExceptions", 
      11,1,"ClassDoc") {
      // thrownExceptions gives ClassDocs, while thrownExceptionTypes gives Types, which can also
      // stand for type variables in a throws clause.
      final Object[] getValues(Object obj) {
        return ((ExecutableMemberDoc)obj).thrownExceptions();
      }          
    },
    new DocAttribute("thrownExceptionTypes", 
      11,1,"Type") {
      final Object[] getValues(Object obj) {
        return ((ExecutableMemberDoc)obj).thrownExceptionTypes();
      }          
    },
    new DocAttribute("throwsTags", 
      11,1,"ThrowsTag") {
      final Object[] getValues(Object obj) {
        return ((ExecutableMemberDoc)obj).throwsTags();
      }          
    },

    new DocAttribute("typeParameters", 
      11,1,"TypeVariable") {
      final Object[] getValues(Object obj) {
        return ((ExecutableMemberDoc)obj).typeParameters();
      }    
      // Reported optional only in mode 0, which loadFrom sets when the template source name equals
      // the first doclet name. This is the reverse of the TypeVariable facet below, which is
      // required only in mode 1.
      public boolean isOptional() {
        return (root.mode == 0);
      }      
    },
    new DocAttribute("typeParamTags", 
      11,1,"ParamTag") {
      final Object[] getValues(Object obj) {
        return ((ExecutableMemberDoc)obj).typeParamTags();
      }          
    }
  };
  
  //-------  children getters -------------//
    
  public DSMFacet[] getFacets() { return attributes; }

  private CollectionDescriptor[] attributes = {
    new CollectionDescriptor("Parameter",this) {
      final Object[] getChildObjects(Object obj) {
        return ((ExecutableMemberDoc)obj).parameters();
      }           
    },        
    new CollectionDescriptor("TypeVariable",this) {
      final Object[] getChildObjects(Object obj) {
        return ((ExecutableMemberDoc)obj).typeParameters();
      }           
      public boolean isRequired() {
        return (root.mode == 1);
      }      
    },
  };
  //--------------- matching class -----------------//

  boolean matchesType(Object data)
  {
    return (data instanceof ExecutableMemberDoc);
  }

  //--------------- inheritance -----------------//

  DSMElement createParentElement(Object data,JavadocDsm dsm) 
  { 
    // Uses containingClass() directly, with no package fallback as in DocElement, since
    // constructors and methods are always declared inside a class.
    return dsm.createElement(((ProgramElementDoc)data).containingClass(),dsm.classElement);
  } 
  
} // end of class
