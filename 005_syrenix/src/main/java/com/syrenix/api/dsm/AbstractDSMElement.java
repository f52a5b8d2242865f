/*
 * Base DSM element holding its owning DSM and an optional name and type; most accessors return
 * null, zero or empty enumerations. setValue and removeAttribute throw DSMException. The four
 * attribute helpers all go through getAttribute, so a subclass that overrides only getAttribute
 * gets value reads and writes as well.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.generator.GOMElementType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.app.StringUtil;

import java.util.Enumeration;

public
abstract
class AbstractDSMElement implements DSMElement
{
 protected DSM dsm;
 protected String name = null;
 protected DSMElementType type = null;

 public AbstractDSMElement() { }
 public AbstractDSMElement( DSM dsm ) { this.dsm = dsm; }
 public AbstractDSMElement( DSM dsm, String name )
 {
  this.dsm = dsm;
  this.name = name;
 }


 //
 // DSMElement interface
 //

 public void reset()
 {
  // Clears all three fields, after which getName falls through to the empty string.
  dsm = null;
  name = null;
  type = null;
 }

 public Object getOwner() { return null; }

 public DSM getDSM() { return dsm; }

 /**
  * An explicit name wins; otherwise the type's name is used; with neither set, the empty string
  * comes back instead of null.
  */
 public String getName()
 {
  if( name != null )
   return name; 
  return type != null ? type.getTypeName() : StringUtil.EMPTY_STRING; 
 }

 public void setType( DSMElementType type ) { this.type = type; }

 public DSMElementType getType() { return type; }

 public String getTag() { return null; }

 public Object getValue() throws DSMException { return null; }
 public Object[] getValues() throws DSMException { return null; }
 public Object getContent() throws DSMException { return null; }
 public Object setValue( Object value ) throws DSMException 
 {
  // The message names the type's display name, or falls back to getName when no type is set.
  throw new DSMException( StringUtil.format
   ( "The element of '%1%' type cannot have a value.", getType() != null ? getType().getDisplayName() : getName() ) );
 }

 public DSMAttr getAttribute( String name, AttributeType type ) throws DSMException { return null; }

 public boolean hasAttribute( String name, AttributeType type ) { return false; }

 public boolean removeAttribute( String name, AttributeType type ) throws DSMException 
 { 
  // The first placeholder is the requested attribute name and the second is the element type.
  throw new DSMException( StringUtil.format
   ( "Cannot remove attribute '%1%'.\nRemoving of attributes is not supported for '%2%' element type!"
     , name, getType() != null ? getType().getDisplayName() : getName() ) ); 
 }

 public Enumeration getAttributes() { return ArrayUtil.EMPTY_ENUMERATION; }

 /**
  * A missing attribute and an attribute whose value is null both yield null here.
  */
 public Object getAttributeValue( String name, AttributeType type ) throws DSMException
 {
  DSMAttr attr = getAttribute( name, type );
  return attr != null ? attr.getValue() : null;
 }

 public Object[] getAttributeValues( String name, AttributeType type ) throws DSMException
 {
  DSMAttr attr = getAttribute( name, type );
  return attr != null ? attr.getValues() : null;
 }

 /**
  * Reads getSingleValue rather than getValue, leaving the single-value form to the attribute
  * implementation.
  */
 public Object getAttributeObject( String name, AttributeType type ) throws DSMException
 {
  DSMAttr attr = getAttribute( name, type );
  return attr != null ? attr.getSingleValue() : null;
 }

 public Object setAttributeValue( String name, AttributeType type, 
                                  Object value ) throws DSMException
 {
  // A missing attribute is not created; the call does nothing and returns null.
  DSMAttr attr = getAttribute( name, type ); 
  return attr != null ? attr.setValue( value ) : null; 
 }

 public Enumeration findByValues( Object[] values, GOMElementType type )
     throws DSMException 
 {
  // Without an override, searches and child queries find nothing, and the counting methods below
  // return 0.
  return ArrayUtil.EMPTY_ENUMERATION;
 }

 public Enumeration getChildren() throws DSMException { return ArrayUtil.EMPTY_ENUMERATION; }

 public Enumeration getChildrenOfType( GOMElementType type ) throws DSMException
 {
  return ArrayUtil.EMPTY_ENUMERATION;
 }

 public Enumeration getChildrenOfTypes( GOMElementType[] types ) throws DSMException
 {
  return ArrayUtil.EMPTY_ENUMERATION;
 }

 public int getChildCount() throws DSMException { return 0; }

 public int countChildrenOfType( GOMElementType type ) throws DSMException { return 0; }

 public int countChildrenOfTypes( GOMElementType[] types ) throws DSMException { return 0; }

 public DSMElement getParent() { return null; }

 public DSMElement getChildOfType( GOMElementType type ) { return null; }

 public DSMElement findChildOfTypes( GOMElementType[] types ) { return null; }


}
