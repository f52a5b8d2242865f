/*
 * Keeps one value and a HashMap of attributes keyed by name alone; every DSMElementAttribute
 * argument is ignored. The map is created by the first setAttrValue, so each reader checks it for
 * null first. MapAttr views read and write the map by name, so they always show its current
 * contents. Child and search methods return empty enumerations, 0 or null.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * A base class for the map-like DSMElement
 *
 *
 */

public
abstract class MapDSMElement implements DSMElement
{
 /**
  * The element's own value, read and replaced through getValue, getObjectValue and setValue.
  */
 protected Object value = null;
 /**
  * Stays null until the first setAttrValue; reset clears it but does not set it back to null.
  */
 protected HashMap attributes = null;

 /**
  * Holds only the attribute name and reads the enclosing map on each call; getValues always
  * returns a one-element array, even for a null value.
  */
 private class MapAttr implements DSMAttr
 {
  private String name;

  MapAttr( String name ) { this.name = name; }

  public void reset() {}

  public String getName() { return name; }

  public Object getValue() { return attributes.get( name ); }

  public Object[] getValues() { return new Object[] { attributes.get( name) }; }

  public Object getValueOrValues() { return attributes.get( name ); }

  /**
   * Creates or overwrites the entry and returns the previous mapping, or null.
   */
  public Object replaceValue( Object value ) { return attributes.put( name, value ); }

 } // class MapAttr

 // DSMElement interface

 public void reset() { value = null; if( attributes != null ) attributes.clear(); } 

 /**
  * Both raw and native values are the element itself, not the stored value.
  */
 public Object getRawValue() { return this; }

 public Object getNativeValue() { return this; }

 public void setElementType( DSMElementType type ) {}

 public String getTextValue() { return null; }

 public String getElementName() { return "#CUSTOM";  }

 public Object getValue() { return value; }

 public Object[] getValues()
 {
  return value != null ? new Object[] { value } : null;
 }

 public Object getObjectValue() { return value; }

 /**
  * Returns the previous value, which is null when none was set.
  */
 public Object setValue( Object value )
 {
  Object prev = this.value;
  this.value = value;
  return prev;

 }

 /**
  * The DSMElementAttribute is ignored throughout: attributes are keyed by name alone.
  */
 public DSMAttr getAttr( String name, DSMElementAttribute type )
 {
  // A new view is made on each call, and a key mapped to null still counts as present.
  return attributes != null && attributes.containsKey( name ) 
         ? new MapAttr( name ) : null;
 }

 public boolean hasAttr( String name, DSMElementAttribute type )
 {
  return attributes != null && attributes.containsKey( name );
 }

 public boolean removeAttr( String name, DSMElementAttribute type ) throws DSMException
 {
  // The containsKey test lets a key mapped to null be removed and reported as true.
  if( attributes != null && attributes.containsKey( name ) )
  {
   attributes.remove( name );
   return true;
  }
  return false;
 }

 public Object getAttrValue( String name, DSMElementAttribute type )
 {
  // Returns null for a missing key and for a key mapped to null alike.
  return attributes != null ? attributes.get( name ) : null;
 }

 public Object[] getAttrValues( String name, DSMElementAttribute type )
 {
  if( attributes != null )
  {
   Object value = attributes.get( name );
   // The containsKey test tells a key mapped to null, which gives [null], from a missing key,
   // which gives null.
   if( value != null || attributes.containsKey( name ) )
    return new Object[] { value };
  }
  return null;
 }

 public Object getAttrObject( String name, DSMElementAttribute type )
 {
  return attributes != null ? attributes.get( name ) : null;
 }

 public Object setAttrValue( String name, DSMElementAttribute type, Object value )
 {
  if( attributes == null )
   attributes = new HashMap();
  // Returns the previous value for the name, or null.
  return attributes.put( name, value );
 }

 public Enumeration getAttrNames()
 {
  if( attributes == null || attributes.isEmpty() )
   return ArrayUtil.EMPTY_ENUMERATION;
  // The list of views is built from the keys present now; later additions are not included, but
  // each view reads its current value.
  Vector attrs = new Vector();
  Set keys = attributes.keySet();
  for( Iterator it = keys.iterator(); it.hasNext(); )
   attrs.add( new MapAttr( (String)it.next() ) );
  return attrs.elements();

 }

 public Enumeration findElements( Object[] values, GOMElementType type )
 {
  return ArrayUtil.EMPTY_ENUMERATION;
 }

 public Enumeration getChildren() { return ArrayUtil.EMPTY_ENUMERATION; }

 public Enumeration getChildrenByType( GOMElementType type ) { return ArrayUtil.EMPTY_ENUMERATION; }

 public Enumeration getChildrenByTypes( GOMElementType[] types )
 {
  return ArrayUtil.EMPTY_ENUMERATION;
 }

 public int getChildCount() { return 0; }

 public int countByType( GOMElementType type ) { return 0; }

 public int countByTypes( GOMElementType[] types ) { return 0; }

 public DSMElement getParent() { return null; }

 public DSMElement getChildByType( GOMElementType type ) { return null; }

 public DSMElement findFirstChild( GOMElementType[] types ) { return null; }

}
