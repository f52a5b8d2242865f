/*
 * Abstract leaf element that keeps one value plus an optional name-to-value attribute map, and
 * reports no parent, no children and no search matches. The attribute map is created on the first
 * setAttrValue call. It is shared with the NamedAttr views that getAttr and getAttrNames hand out,
 * so writes through either path are seen by both. Every attribute method looks up by name alone
 * and ignores its DSMElementAttribute argument.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public abstract class CustomDSMElement implements DSMElement 
{  
   protected Object value = null; 
   /**
    * Stays null until the first setAttrValue; reset clears it but keeps the map, so views handed
    * out earlier still work.
    */
   protected HashMap attributes = null;
   
   
   /*
    * Clears the value and all attributes so that the element can be reused.
    */
   public void reset()
   {
      value = null;      
      if( attributes != null )
         attributes.clear();
   }
   
   /**
    * Both return the element itself rather than value; use getValue for the stored object.
    */
   public Object getRawValue() { return this; }
   public Object getNativeValue() { return this;}   
   
     
   public void setElementType(DSMElementType type) {}
   
   public String getTextValue()
   {
      return null;
   }

   
   public String getElementName()
   {
      // Every instance reports the same fixed name, whatever its value or attributes.
      return "#CUSTOM";
   }

   
   public Object getValue() { return value; }   
   /**
    * Wraps the single value in a one-element array; with no value it returns null, not an empty
    * array.
    */
   public Object[] getValues() { return value != null  ? new Object[] { value } : null; }
   
   public Object getObjectValue() { return value; }
   
   public Object setValue(Object value)
   {
      // Returns the replaced value, or null if none was set.
      Object old = this.value;
      this.value = value;
      return old;
   }      
   
   
   /*
    * Attribute view backed by the enclosing element's attribute map.
    */
   private class NamedAttr implements DSMAttr
   {
      private String name;
      
      NamedAttr(String name)
      {
         this.name = name;
      }
      
      
      public void reset()
      {
      }
      
      
      public String getName()
      {
         return name;
      }
      
      
      public Object getValue()
      {
         // Views are only built where the map exists, so these reads assume attributes is
         // non-null; a name removed later reads as null.
         return attributes.get(name);
      }
      
      
      public Object[] getValues()
      {
         return new Object[] {attributes.get(name)};
      }
      
      
      public Object getValueOrValues()
      {
         return attributes.get(name);
      }
      
      
      public Object replaceValue(Object value)
      {
         return attributes.put(name, value);
      }
   }

   
   public DSMAttr getAttr(String name, DSMElementAttribute attr)
   {
      return (attributes != null && attributes.containsKey(name)) ? new NamedAttr(name) : null;
   }
   
   
   public boolean hasAttr(String name, DSMElementAttribute attr)
   {
      return (attributes != null) && attributes.containsKey(name);
   }
   
   
   public boolean removeAttr(String name, DSMElementAttribute attr) throws DSMException
   {
      if( attributes != null && attributes.containsKey(name) )
      {
         attributes.remove(name);
         return true;
      }

      return false;
   }

   
   public Object getAttrValue(String name, DSMElementAttribute attr)
   {
      return attributes != null ? attributes.get(name) : null;
   }
   
   
   public Object[] getAttrValues(String name, DSMElementAttribute attr)
   {      
      if( attributes != null )
      {
         Object x = attributes.get(name);         
         // Tells a name mapped to null from a missing one: after setAttrValue("a", null, null)
         // this returns {null}, while an unknown name returns null.
         return x != null || attributes.containsKey(name) ? new Object[] { x } : null;
      }
      
      return null;
   }

   
   public Object getAttrObject(String name, DSMElementAttribute attr)
   {
      return attributes != null ? attributes.get(name) : null;
   }
   
   
   public Object setAttrValue(String name, DSMElementAttribute attr, 
                              Object value)
   {
      if( attributes == null )
         attributes = new HashMap();
      
      // Returns the previous value from HashMap.put, or null when the name was new or mapped to
      // null.
      return attributes.put(name, value);
   }
   
   
   public Enumeration getAttrNames()
   {
      if( attributes == null || attributes.isEmpty() )
      {
         return ArrayUtil.EMPTY_ENUMERATION;
      }
      else
      {
         // The enumeration holds NamedAttr views, not name strings, in HashMap iteration order;
         // the views are live, so later map changes show through them.
         Vector list = new Vector();
         
         for( Iterator it = attributes.keySet().iterator(); it.hasNext(); ) {
            list.add(new NamedAttr((String) it.next()));
         }
         
         return list.elements();
      }
   }
   
   
   public Enumeration findElements(Object[] nameValues, GOMElementType type)
   {
      return ArrayUtil.EMPTY_ENUMERATION;
   }
   
   
   public Enumeration getChildren() { return ArrayUtil.EMPTY_ENUMERATION; }   
   public Enumeration getChildrenByType(GOMElementType type) { return ArrayUtil.EMPTY_ENUMERATION; }
   public Enumeration getChildrenByTypes(GOMElementType[] types) { return ArrayUtil.EMPTY_ENUMERATION; }
   
   public int getChildCount() { return 0; }
   public int countByType(GOMElementType type) { return 0; }

   public int countByTypes(GOMElementType[] types) { return 0; } 
   
   public DSMElement getParent() { return null; }   
   public DSMElement getChildByType(GOMElementType type) { return null; }
   
   public DSMElement findFirstChild(GOMElementType[] types) { return null; }
}
