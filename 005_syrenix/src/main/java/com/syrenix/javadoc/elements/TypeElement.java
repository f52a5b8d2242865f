/*
 * Describes javadoc types, whether primitive, class, array, parameterized, type variable or
 * wildcard, as the DSM element type "Type", matched by instanceof Type. The as* attributes narrow
 * the type to a more specific doclet view and are null when the type is not of that kind. The
 * remaining attributes give its names and dimension as text and its primitive flag as a Boolean.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.sun.javadoc.Type;

/**
 * DSM element type representing a <code>com.sun.javadoc.Type</code>.
 */
public final class TypeElement extends BaseDocElement
{
  static final String TYPE_NAME = "Type"; 
  
  public TypeElement (RootDocDsm root)
  {
    super(root);
  }
    
  public String getIdentifier()  {  return TYPE_NAME;  }
  
  //-------  attribute types -------------//

  public DSMElementAttribute[] getAttributeDefs() {  return attributes; }

  private DocAttribute[] attributes = new DocAttribute[] {
    new DocAttribute("asAnnotationTypeDoc", 
      11,0,"AnnotationTypeDoc") {
      final Object getValue(Object obj) {
        return ((Type)obj).asAnnotationTypeDoc();
      }          
    },
    new DocAttribute("asClassDoc", 
      11,0,"ClassDoc") {
      final Object getValue(Object obj) {
        // For a primitive such as int this is null; for a class or interface type it is that
        // type's ClassDoc.
        return ((Type)obj).asClassDoc();
      }          
    },        
    new DocAttribute("asParameterizedType", 
      11,0,"ParameterizedType") {
      final Object getValue(Object obj) {
        return ((Type)obj).asParameterizedType();
      }          
    },        
    new DocAttribute("asTypeVariable", 
      11,0,"TypeVariable") {
      final Object getValue(Object obj) {
        return ((Type)obj).asTypeVariable();
      }          
    },        
    new DocAttribute("asWildcardType", 
      11,0,"WildcardType") {
      final Object getValue(Object obj) {
        return ((Type)obj).asWildcardType();
      }          
    },        
    new DocAttribute("dimension", 
      2) {
      final Object getValue(Object obj) {
        // dimension() is a String of bracket pairs: "[][]" for String[][], and empty for a type
        // that is not an array.
        return ((Type)obj).dimension();
      }          
    },
    new DocAttribute("isPrimitive", 
      5) {
      final Object getValue(Object obj) {
        return ((Type)obj).isPrimitive() ? 
          Boolean.TRUE:Boolean.FALSE;
      }          
    },
    new DocAttribute("qualifiedTypeName", 
      2) {
      final Object getValue(Object obj) {
        // For java.util.Map.Entry, qualifiedTypeName gives "java.util.Map.Entry", typeName gives
        // "Map.Entry" and simpleTypeName gives "Entry"; none of them include array brackets.
        return ((Type)obj).qualifiedTypeName();
      }          
    },
    new DocAttribute("simpleTypeName", 
      2) {
      final Object getValue(Object obj) {
        return ((Type)obj).simpleTypeName();
      }          
    },
    new DocAttribute("toString", 
      2) {
      final Object getValue(Object obj) {
        // Unlike the name attributes, toString keeps the array dimensions in its text.
        return ((Type)obj).toString();
      }          
    },
    new DocAttribute("typeName", 
      2) {
      final Object getValue(Object obj) {
        return ((Type)obj).typeName();
      }          
    },    
  };   
  
   
  //--------------- matching class -----------------//

  boolean matchesType(Object data)
  {
    return (data instanceof Type);
  }


} // end of class
