/*
 * Converts between numeric type codes and the Java classes in QueryTypes, and gives default
 * nesting, renderer, version and kind values.
 */
package com.syrenix.api.dsm;

import com.syrenix.api.flexquery.QueryTypes;

public
abstract
class AbstractDSMType implements DSMType
{

 public boolean isNested() { return false; }

 public DSMRenderer getRenderer() { return null; }

 /**
  * Codes 0 and 1 map to null and 6 to 8 map to the date type; 2, and every code not listed, fall
  * to the object type.
  */
 public Class getJavaClass( int type )
 {
  Class clazz;
  switch( type )
  {
   case 0:
   case 1: clazz = null; break;
   case 3: clazz = QueryTypes.NUMBER_TYPE; break;
   case 4: clazz = QueryTypes.INTEGER_TYPE; break;
   case 5: clazz = QueryTypes.BOOLEAN_TYPE; break;
   case 6:
   case 7:
   case 8: clazz = QueryTypes.DATE_TYPE; break;
   case 9: clazz = QueryTypes.BINARY_TYPE; break;
   default: clazz = QueryTypes.OBJECT_TYPE; 
  } 
  return clazz;
 }

 /**
  * Integer is matched by identity before the NUMBER_TYPE assignability test, so it keeps code 4.
  * Any unmatched class gives 13. `type` must be non-null, because isAssignableFrom throws on null.
  */
 public int getTypeCode( Class type )
 { 
  int code;
  if( type == QueryTypes.STRING_TYPE )
   code = 2;
  else if( type == QueryTypes.BOOLEAN_TYPE )
   code = 5;
  else if( type == QueryTypes.INTEGER_TYPE )
   code = 4;
  else if( QueryTypes.NUMBER_TYPE.isAssignableFrom( type ) )
   code = 3;
  else if( QueryTypes.DATE_TYPE.isAssignableFrom( type ) )
   code = 6;
  else if( QueryTypes.BINARY_TYPE.isAssignableFrom( type ) )
   code = 9;
  else
   code = 13;  
  return code;
 }

 public int getVersion() { return 4; }

 public int getKind() { return 0; }

}
