/*
 * Maps any javadoc Doc to the DSM element type "Doc", which supplies the attributes and child
 * collections shared by every documented item. Each DocAttribute casts its object to Doc and reads
 * one doclet property, turning the is* flags into Boolean constants. Each CollectionDescriptor
 * yields the child objects of one facet. createParentElement links members to their class or
 * package and links packages to the root element, so navigation can climb from any member up to
 * the root.
 */
package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.DSMElementAttribute;
import com.syrenix.api.dsm.DSMFacet;
import com.syrenix.api.dsm.DSMElement;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.SourcePosition;

/**
 * DSM element type representing a <code>com.sun.javadoc.Doc</code>.
 */
public final class DocElement extends BaseDocElement
{
  static final String DOC_NAME = "Doc";

  public DocElement(RootDocDsm root) {
    super(root);
  }

  public String getIdentifier() {
    return DOC_NAME;
  }

  //-------  attribute types -------------//
  
  public DSMElementAttribute[] getAttributeDefs()  { return attributes; }

  private DocAttribute[] attributes = 
    {
      new DocAttribute("commentText", 2) {
        // commentText returns the main description without block tags, while rawCommentText below
        // keeps the comment source including its tags.
        final Object getValue(Object obj) {
          return ((Doc)obj).commentText();
        }
      },        
      new DocAttribute("firstSentenceTags",
        11,1,"Tag"){
        // First-sentence tags cover only the summary sentence, while inlineTags below cover the
        // whole main description. Both split text and inline tags such as {@link} into Tag
        // objects.
        final Object[] getValues(Object obj) {
          return ((Doc)obj).firstSentenceTags();
        }        
      },        
      new DocAttribute("rawCommentText", 
       2) {
        final Object getValue(Object obj) {
          return ((Doc)obj).getRawCommentText();
        }                  
      },        
      new DocAttribute("inlineTags",
        11,1,"Tag") {
        final Object[] getValues(Object obj) {
          return ((Doc)obj).inlineTags();
        }        
      },
      new DocAttribute("isAnnotationType",
        5) {
        final Object getValue(Object obj) {
          // Each is* flag in this table maps the primitive result onto Boolean.TRUE or
          // Boolean.FALSE, never a new Boolean.
          return ((Doc)obj).isAnnotationType() ? 
            Boolean.TRUE:Boolean.FALSE;
        }                  
      },
      new DocAttribute("isAnnotationTypeElement",
        5) {
        final Object getValue(Object obj) {
          return ((Doc)obj).isAnnotationTypeElement() ? 
            Boolean.TRUE:Boolean.FALSE;
        }                  
      },            
      new DocAttribute("isClass",
        5) {
        final Object getValue(Object obj) {
          return ((Doc)obj).isClass() ? Boolean.TRUE:Boolean.FALSE;
        }                  
      },       
      new DocAttribute("isConstructor",
        5) {
        final Object getValue(Object obj) {
          return ((Doc)obj).isConstructor() ? 
            Boolean.TRUE:Boolean.FALSE;
        }                  
      },
      new DocAttribute("isEnum",
        5) {
        final Object getValue(Object obj) {
          return ((Doc)obj).isEnum() ? Boolean.TRUE:Boolean.FALSE;
        }                  
      },
      new DocAttribute("isEnumConstant",
        5) {
        final Object getValue(Object obj) {
          return ((Doc)obj).isEnumConstant() ?
            Boolean.TRUE:Boolean.FALSE;
        }                  
      },
      new DocAttribute("isError",
        5) {
        final Object getValue(Object obj) {
          return ((Doc)obj).isError() ? Boolean.TRUE:Boolean.FALSE;
        }                  
      },
      new DocAttribute("isException",
        5) {
        final Object getValue(Object obj) {
          return ((Doc)obj).isException() ? 
            Boolean.TRUE:Boolean.FALSE;
        }                  
      },
      new DocAttribute("isField",
        5) {
        final Object getValue(Object obj) {
          return ((Doc)obj).isField() ? Boolean.TRUE:Boolean.FALSE;
        }                  
      },
      new DocAttribute("isIncluded",
        5) {
        // True only for items that the javadoc run selected for documentation; IsIncludedFunction
        // offers the same test as a query function.
        final Object getValue(Object obj) {
          return ((Doc)obj).isIncluded() ? Boolean.TRUE:Boolean.FALSE;
        }                  
      },
      new DocAttribute("isInterface",
        5) {
        final Object getValue(Object obj) {
          return ((Doc)obj).isInterface() ? 
            Boolean.TRUE:Boolean.FALSE;
        }                  
      },          
      new DocAttribute("isMethod",
        5) {
        final Object getValue(Object obj) {
          return ((Doc)obj).isMethod() ? Boolean.TRUE:Boolean.FALSE;
        }                  
      },          
      new DocAttribute("isOrdinaryClass",
        5) {
        final Object getValue(Object obj) {
          return ((Doc)obj).isOrdinaryClass() ? 
            Boolean.TRUE:Boolean.FALSE;
        }                  
      },          
      new DocAttribute("name", 
       2) {
        final Object getValue(Object obj) {
          return ((Doc)obj).name();
        }                  
      }, 
      new DocAttribute("seeTags",
        11,1,"SeeTag"){
        // Gives only the @see tags, as SeeTag objects, apart from the full tag list of the Tag
        // facet.
        final Object[] getValues(Object obj) {
          return ((Doc)obj).seeTags();
        }        
      }
    };


  //-------  children getters -------------//

  public DSMFacet[] getFacets() { return children; }

  private CollectionDescriptor[] children = {
    new CollectionDescriptor("Tag",this) {
      final Object[] getChildObjects(Object obj) {
        // tags() returns every block tag of the comment, such as @param, @return and @see.
        return ((Doc)obj).tags();
      }
    },
    new CollectionDescriptor("SourcePosition",this) {
      final Object[] getChildObjects(Object obj) {
        // A Doc has at most one position, so it is wrapped in a one-element array. When position()
        // gives null, null is returned instead of an array.
        SourcePosition pos = ((Doc)obj).position();
        return (pos != null) ? new Object[] { pos }: null;
      }      
    },    
  };

  //--------------- matching class -----------------//

  boolean matchesType(Object data)
  {
    return data instanceof Doc;
  }

  //--------------- inheritance -------------//

  // a member's parent is its class (or package), a package's parent is the root

  DSMElement createParentElement(Object data,JavadocDsm dsm) 
  { 
    // Docs that are neither a ProgramElementDoc nor a PackageDoc, such as a RootDoc, keep null,
    // meaning they have no parent element.
    DSMElement element = null;
    if((data instanceof ProgramElementDoc)) {
      // containingClass() is non-null for members and nested classes, but null for a top-level
      // class, which then falls through to its package. Example: a method of java.util.Map.Entry
      // gets Entry as its parent, Entry gets Map, and Map gets java.util.
      ClassDoc classDoc = ((ProgramElementDoc)data).containingClass();
      if(classDoc != null)
        element = dsm.createElement(classDoc,dsm.classElement);
      else {
        PackageDoc packageDoc = ((ProgramElementDoc)data).containingPackage();
        // The package element is built the same way as the class element, through
        // dsm.createElement with the matching element type held by the DSM.
        element = dsm.createElement(packageDoc,dsm.packageElement); 
      }
    }
    else if((data instanceof PackageDoc))
      element = dsm.rootElement;
    return element;
  } 


}
