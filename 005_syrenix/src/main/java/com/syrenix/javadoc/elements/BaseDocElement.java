package com.syrenix.javadoc.elements;

import com.syrenix.api.dsm.AbstractDSMElementType;
import com.syrenix.api.dsm.DSMElement;

/**
 * Base class for all javadoc DSM elements.
 * It provides partial implementation common to all the elements.
 * It also links an element type with an object type.
 */
public abstract class BaseDocElement extends AbstractDSMElementType
{
  
  // the owning DSM type; its mode is checked by some attributes and children
  protected RootDocDsm root;

 /**
  * Constructs a new BaseDocElement.
  */
  public BaseDocElement(RootDocDsm root)
  {
    // Subclasses read root.mode to enable attributes or children.
    this.root = root;
  }
  
  // accept.
  
  public boolean isValidFor(DSMElement dsmElement)
  { 
    // Only JavadocElement instances are accepted; any other DSMElement throws ClassCastException. The
    // match uses the wrapped data, not the element's type.
    return matchesType(((JavadocElement)dsmElement).data); 
  } 
  
  /**
   * Checks whether the given java object corresponds to this DSM element.
   * @return  true if it corresponds, false otherwise.
   */
  abstract boolean matchesType(Object data);


  //---------- internal utility methods --------------// 

  DSMElement createElement(JavadocDsm dsm,Object obj) 
  {
    // reuse a pooled element when available
    JavadocElement e = (JavadocElement) JavadocDsm.elementPool.pop();
    // An empty pool yields null, so a fresh element is allocated. initialize overwrites all
    // earlier state either way.
    if(e == null)
      e = new JavadocElement();
    e.initialize(dsm,obj,this);
    return e;
  } 
  
  boolean isDefaultLookup() {
    return true;
  } 
  
  /**
   * Creates or returns the parent element, if required.
   */
  DSMElement createParentElement(Object data,JavadocDsm dsm) 
  { 
    // Default is no parent; subclasses override this.
    return null;
  } 
  

} // end of class
