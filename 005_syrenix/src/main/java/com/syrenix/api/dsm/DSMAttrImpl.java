/*
 * Stores an attribute as a first value plus an optional array of all its values. The array
 * constructor keeps both, or leaves both null when it gets a null or empty array.
 */
package com.syrenix.api.dsm;

public
class DSMAttrImpl implements DSMAttr
{
 protected String name;
 protected Object value = null;
 protected Object values[] = null;

 public DSMAttrImpl( String name, Object value )
 {
  this.name = name;
  this.value = value;
 }

 public DSMAttrImpl( String name, Object values[] )
 {
  this.name = name;
  if( values != null && values.length > 0 )
  {
   this.value = values[0];
   this.values = values;
  }
 }

 public void reset() {}

 public String getName() { return name; }

 public Object getValue() { return value; }

 public Object[] getValues()
 {
  if( values != null )
   return values;
  if( value != null )
   return new Object[] { value };
  return null;
 }

 /**
  * Returns the array only when it holds more than one value; for [x] it returns x.
  */
 public Object getValueOrValues()
 {
  return values != null && values.length > 1 ? values : value;
 }

 /**
  * The prior value is captured before the fields change. An empty array clears both fields, and a
  * non-array value drops any previous array.
  */
 public Object replaceValue( Object value )
 {
  Object prev = getValueOrValues();
  if( value instanceof Object[] )
  {
   values = (Object[])value;
   if( values.length > 0 )
    this.value = values[0];
   else
   {
    this.value = null;
    values = null;
   }
  }
  else
  {
   this.value = value;
   values = null;
  }
  return prev;
 }

}
