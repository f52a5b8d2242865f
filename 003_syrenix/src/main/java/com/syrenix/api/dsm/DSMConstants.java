package com.syrenix.api.dsm;

public interface DSMConstants {
		
	//=================================================
	//  DATA TYPE CONSTANTS 
	//=================================================

	final int TYPE_UNKNOWN  = 0;
	/**
	 * AbstractTypeMapping.getTypeClass maps this and TYPE_UNKNOWN to null.
	 */
	final int TYPE_VOID     = 1;

	final int TYPE_STRING   = 2;
	final int TYPE_NUMBER   = 3;
	final int TYPE_INTEGER  = 4;
	final int TYPE_BOOLEAN  = 5;
	final int TYPE_DATE     = 6;
	final int TYPE_TIME     = 7;
	final int TYPE_DATETIME = 8;
	final int TYPE_BINARY   = 9;

	final int TYPE_ID       = 10;
	final int TYPE_IDREF    = 11;
	final int TYPE_QNAME    = 12;

	// Any object
	final int TYPE_OBJECT      = 13;

	/**
	 * Indexed by TYPE_* code, so codes must stay 0 to 13 without gaps, and a new code needs a name
	 * at the matching index. For example, TYPE_NAMES[TYPE_DATETIME] is "dateTime".
	 */
	final String TYPE_NAMES[] = {
			/*DSMConstants.TYPE_UNKNOWN*/"unknown",
			/*DSMConstants.TYPE_VOID*/"void",
			/*DSMConstants.TYPE_STRING*/"string",
			/*DSMConstants.TYPE_NUMBER*/"number",
			/*DSMConstants.TYPE_INTEGER*/"integer",
			/*DSMConstants.TYPE_BOOLEAN*/"boolean",
			/*DSMConstants.TYPE_DATE*/"date",
			/*DSMConstants.TYPE_TIME*/"time",
			/*DSMConstants.TYPE_DATETIME*/"dateTime",
			/*DSMConstants.TYPE_BINARY*/"Binary",
			/*DSMConstants.TYPE_ID*/"ID",
			/*DSMConstants.TYPE_IDREF*/"IDREF",
			/*DSMConstants.TYPE_QNAME*/"QName",
			/*DSMConstants.TYPE_OBJECT*/"Object"	};		  	
	   
//====================================================
// DSM Data element kind constants
//====================================================

final int KIND_ELEMENT           = 1;
final int KIND_ATTRIBUTE         = 2;

final int KIND_NONE              = 0;

final int KIND_FIXED             = 0x0001;

// Image format names
final String GIF_FORMAT               = "GIF";
/**
 * Format names are upper case.
 */
final String PNG_FORMAT               = "PNG";
final String WMF_FORMAT               = "WMF";
final String EMF_FORMAT               = "EMF";

//====================================================
// DSM Data element selection mode
//====================================================

final int MODE_NONE         = 0;
/**
 * MODE_NONE and MODE_SINGLE are the selection modes defined here.
 */
final int MODE_SINGLE       = 1;

// Name of the "any" element
final String ANY_ELEMENT_NAME = "<ANY>";

// Name of the custom element type
final String CUSTOM_TYPE_NAME = "#CUSTOM";
}
