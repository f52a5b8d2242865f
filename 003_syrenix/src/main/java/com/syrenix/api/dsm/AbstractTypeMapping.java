/*
 * Default data model that translates between DSM type codes and flexquery type classes, and
 * reports non-strict mode. Subclasses still supply the schema, the element types and document
 * creation.
 */
package com.syrenix.api.dsm;

public abstract class AbstractTypeMapping implements DataModel {

    public boolean isStrictMode(){
        return false;
    }

	// Returns the type class for a given type code
	public Class getTypeClass(int typeCode){
        // Example: TYPE_TIME and TYPE_DATETIME both give DATE_TYPE; TYPE_UNKNOWN and TYPE_VOID
        // give null; string, ID, IDREF, QName and any unlisted code all give OBJECT_TYPE.
        switch(typeCode){
		case DSMConstants.TYPE_UNKNOWN:
			return null;
		case DSMConstants.TYPE_VOID:
			return null;
		case DSMConstants.TYPE_NUMBER:
			return com.syrenix.api.flexquery.TypeCodes.NUMBER_TYPE;
		case DSMConstants.TYPE_INTEGER:
			return com.syrenix.api.flexquery.TypeCodes.INTEGER_TYPE;
		case DSMConstants.TYPE_BOOLEAN:
			return com.syrenix.api.flexquery.TypeCodes.BOOLEAN_TYPE;
		case DSMConstants.TYPE_DATE:
		case DSMConstants.TYPE_TIME:
		case DSMConstants.TYPE_DATETIME:
			return com.syrenix.api.flexquery.TypeCodes.DATE_TYPE;
		case DSMConstants.TYPE_BINARY:
			return com.syrenix.api.flexquery.TypeCodes.BINARY_TYPE;
		case DSMConstants.TYPE_STRING:
		case DSMConstants.TYPE_IDREF:
		case DSMConstants.TYPE_ID:
		case DSMConstants.TYPE_QNAME:
		default:
			return com.syrenix.api.flexquery.TypeCodes.OBJECT_TYPE;
        }


	}

	// Returns type code for a given Class
	public int getTypeCode(Class type) {
		
		int code;
		
		// Exact identity tests for string, boolean and integer come first, so they are chosen
		// before the assignability tests for number, date and binary; any other class becomes
		// TYPE_OBJECT. A date class maps to TYPE_DATE, never to TYPE_TIME or TYPE_DATETIME.
		if (type == com.syrenix.api.flexquery.TypeCodes.STRING_TYPE )										   code = DSMConstants.TYPE_STRING;
		else if (type == com.syrenix.api.flexquery.TypeCodes.BOOLEAN_TYPE )                                           code = DSMConstants.TYPE_BOOLEAN;
		else if (type == com.syrenix.api.flexquery.TypeCodes.INTEGER_TYPE ) 									code = DSMConstants.TYPE_INTEGER;
		else if (com.syrenix.api.flexquery.TypeCodes.NUMBER_TYPE.isAssignableFrom(type) )                           code = DSMConstants.TYPE_NUMBER;
		else if (com.syrenix.api.flexquery.TypeCodes.DATE_TYPE.isAssignableFrom(type) )                             code = DSMConstants.TYPE_DATE;
		else if (com.syrenix.api.flexquery.TypeCodes.BINARY_TYPE.isAssignableFrom(type)) code = DSMConstants.TYPE_BINARY;
		else code = DSMConstants.TYPE_OBJECT;
		
		return code;
	}	


	// Default digit limits
	public int getMaxDigits(){
		// Default digit bounds, which subclasses may override.
		return 4;
	}

	public int getMinDigits(){
		return 0;
	}


}
