/*
 * Describes javadoc annotation values to the DSM as the element type "AnnotationValue". The base
 * class's isValidFor accepts only data that is an AnnotationValue. Each attribute casts its object
 * and reads it through the doclet API. The plain value attribute exposes value() unchanged, while
 * each valueAs* attribute keeps one kind of result and returns null for every other kind, so a
 * template can test which kind it holds. Unlike the base default, isDefaultLookup returns false
 * for this type.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.AnnotationValue;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.Type;

/**
 * DSM element type representing a <code>com.sun.javadoc.AnnotationValue</code>.
 */
public final class AnnotationValueElement extends BaseDocElement
{
  static final String ANNOTATION_VALUE_NAME = "AnnotationValue"; 

  public AnnotationValueElement(RootDocDsm root) 
  {
    super(root);
  }

  public String getIdentifier() {
    return ANNOTATION_VALUE_NAME;
  }

  //-------  attribute types -------------// 

  public DSMElementAttribute[] getAttributeDefs() { return attributes;   }

  private DocAttribute[] attributes = 
  {
    new DocAttribute("toString", 2) {
      final Object getValue(Object obj) {
        return ((AnnotationValue)obj).toString();
      }          
    },
    new DocAttribute("value", 13) {
      final Object getValue(Object obj) {
        return ((AnnotationValue)obj).value();
      }          
    },        
    new DocAttribute("valueAsType", 
      11,0,"Type") {
      // value() can yield a boxed primitive, a String, a Type, a FieldDoc, an AnnotationDesc or an
      // AnnotationValue[]. For an enum constant such as ElementType.METHOD it is a FieldDoc, so
      // this attribute returns null and valueAsField returns the constant.
      final Object getValue(Object obj) {
        Object value = ((AnnotationValue)obj).value();
        if(value instanceof Type)
          return value;
        return null;
      }      
    },        
    new DocAttribute("valueAsField", 
      11,0,"FieldDoc") {
      final Object getValue(Object obj) {
        Object value = ((AnnotationValue)obj).value();
        if(value instanceof FieldDoc)
          return value;
        return null;
      }      
    },        
    new DocAttribute("valueAsAnnotation", 
      11,0,"AnnotationDesc") {
      final Object getValue(Object obj) {
        Object value = ((AnnotationValue)obj).value();
        if(value instanceof AnnotationDesc)
          return value;
        return null;
      }      
    },        
    new DocAttribute("valueAsAnnotationValues", 
      11,1,"AnnotationValue") {
      // An array-valued member such as {"a","b"} yields AnnotationValue[], which is returned as
      // the value list; a single value gives null here.
      final Object[] getValues(Object obj) {
        Object value = ((AnnotationValue)obj).value();
        if(value instanceof AnnotationValue[])
          return (Object[])value;
        return null;
      }      
    },        
  };

  //--------------- matching class -----------------//

  boolean matchesType(Object data)
  {     
    return (data instanceof AnnotationValue);    
  }  

  boolean isDefaultLookup() {
    return false;
  }



} // end of class
