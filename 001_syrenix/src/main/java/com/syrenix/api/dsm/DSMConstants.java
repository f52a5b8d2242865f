/*
 * Shared constants for DSM type codes, occurrence values, image format names and the any-type
 * name.
 */
package com.syrenix.api.dsm;

public interface DSMConstants
{

	// Generic types:

	public final static int 	TYPE_UNKNOWN	= 0;
	public final static int 	TYPE_VOID		= 1;
	public final static int 	TYPE_STRING		= 2;
	public final static int 	TYPE_NUMBER		= 3;
	public final static int 	TYPE_INT		= 4;
	public final static int 	TYPE_BOOLEAN	= 5;


	public final static int 	TYPE_DATE		= 6;
	public final static int 	TYPE_TIME		= 7;
	public final static int 	TYPE_DATE_TIME	= 8;

	public final static int 	TYPE_BINARY		= 9;

	public final static int 	TYPE_ID			= 10;
	public final static int 	TYPE_IDREF		= 11;

	public final static int 	TYPE_OBJECT		= 12;

    /**
     * Indexed by the TYPE_ codes 0 to 12, so TYPE_DATE_TIME, 8, gives dateTime; a new code needs
     * its name at the same index.
     */
    public final static String[] TYPE_NAMES = 
    {
        "unknown", "void", "string", "number", "int", "boolean",
        "date", "time", "dateTime", "binary",
        "id", "idref", "object"
    };
	
	
	/**
	 * Two separate groups: OCCURS_ONCE and OCCURS_ZERO_OR_ONE share the value 1, so context
	 * decides which is meant.
	 */
	public static final int OCCURS_ONCE			= 1;
	public static final int OCCURS_MANY			= 2;

	public static final int OCCURS_NONE 		= 0;
	public static final int OCCURS_ZERO_OR_ONE 	= 1;


    public static final String GIF_FORMAT       = "GIF";
    public static final String PNG_FORMAT       = "PNG";
    public static final String WMF_FORMAT       = "WMF";
    
    public static final String ANY_TYPE_NAME    = "<ANY>";
}
