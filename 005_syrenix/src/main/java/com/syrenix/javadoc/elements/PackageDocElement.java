/*
 * Describes javadoc packages as the DSM element type "PackageDoc", labeled with the Doc type name.
 * Its attributes list the package's classes by kind, and its facets give the classes and the
 * package annotations as child elements. Its parent is always the DSM root element.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMElement;
import com.syrenix.api.dsm.LabeledString;
import com.syrenix.api.dsm.LabeledString;
import com.sun.javadoc.PackageDoc;

/**
 * DSM element type representing a <code>com.sun.javadoc.PackageDoc</code>.
 */
public final class PackageDocElement extends BaseDocElement
{ 
  static final String PACKAGE_DOC_NAME = "PackageDoc"; 
  
  public PackageDocElement(RootDocDsm root)
  {
    super(root);
  }


  public String getIdentifier() 
  { return PACKAGE_DOC_NAME; }
 
 
  //-------  inheriance -------------//
  
  public LabeledString[] getLabeledValues() {
    // Uses DocElement.DOC_NAME rather than a literal, so the label follows that constant if it
    // changes.
    return new LabeledString[] { new LabeledString(DocElement.DOC_NAME) };
  }


  //-------  attribute types -------------//

  public DSMElementAttribute[] getAttributeDefs()
  {   return attributes;  }

   
  private DocAttribute[] attributes = 
  {
    new DocAttribute("allClasses", 
      11,1,"ClassDoc") {
      final Object[] getValues(Object obj) 
      {          
        // allClasses(false) skips javadoc's access filtering and lists every class in the package.
        // The ClassDoc facet below calls the no-argument form instead, which applies the filter.
        return ((PackageDoc)obj).allClasses(false);
      }       
    },
    new DocAttribute("annotationTypes", 
      11,1,"AnnotationTypeDoc") {
      final Object[] getValues(Object obj) 
      {          
        return ((PackageDoc)obj).annotationTypes();
      }       
    },
    new DocAttribute("enums", 
      11,1,"ClassDoc") {
      final Object[] getValues(Object obj) 
      {          
        return ((PackageDoc)obj).enums();
      }       
    },
    new DocAttribute("errors", 
      11,1,"ClassDoc") {
      final Object[] getValues(Object obj) 
      {          
        return ((PackageDoc)obj).errors();
      }       
    },
    new DocAttribute("exceptions", 
      11,1,"ClassDoc") {
      final Object[] getValues(Object obj) 
      {          
        return ((PackageDoc)obj).exceptions();
      }       
    },
    new DocAttribute("interfaces",  
      11,1,"ClassDoc") {
      final Object[] getValues(Object obj) 
      {          
        return ((PackageDoc)obj).interfaces();
      }       
    },
    new DocAttribute("ordinaryClasses",  
      11,1,"ClassDoc") {
      final Object[] getValues(Object obj) 
      {          
        // ordinaryClasses leaves out exceptions and errors, which have their own attributes above.
        return ((PackageDoc)obj).ordinaryClasses();
      }       
    },
    };  
  
  
  //-------  children getters -------------// 
  
  public DSMFacet[] getFacets() { return children;  }
  
  private CollectionDescriptor[] children = 
  {  
    new CollectionDescriptor("ClassDoc",this) {
      final Object[] getChildObjects(Object obj)
      {
        // Child ClassDoc elements come from the filtered allClasses(), so they can be fewer than
        // the entries of the allClasses attribute.
        return ((PackageDoc)obj).allClasses();
      }  
    },  
    new CollectionDescriptor("AnnotationDesc",this) {
      final Object[] getChildObjects(Object obj) {
        // annotations() gives the annotations declared on the package itself.
        return ((PackageDoc)obj).annotations();
      }
    }, 
  };



  //--------------- matching class -----------------//

  boolean matchesType(Object data)
  {
    return (data instanceof PackageDoc);
  }

  //--------------- inheritance  -----------------//

  DSMElement createParentElement(Object data,JavadocDsm dsm) 
  { 
    // Every package's parent is the DSM root element, whatever the data; no per-package lookup is
    // made.
    return dsm.rootElement; 
  } 
  

} // end of class
