package com.syrenix.api.dsm;

/**
 * Constants for DSM types and elements.
 *
 */

public interface DSMConstants {
    /**
     * Type codes run from 0 to 13 and index TYPE_NAMES, so TYPE_NAMES[TYPE_DATETIME] is
     * "dateTime". A new code needs a name at the same position.
     */
    int TYPE_UNKNOWN = 0;
    int TYPE_VOID = 1;
    int TYPE_STRING = 2;
    int TYPE_NUMBER = 3;
    int TYPE_INTEGER = 4;
    int TYPE_BOOLEAN = 5;
    int TYPE_DATE = 6;
    int TYPE_TIME = 7;
    int TYPE_DATETIME = 8;
    int TYPE_BINARY = 9;
    int TYPE_ID = 10;
    int TYPE_IDREF = 11;
    int TYPE_QNAME = 12;
    int TYPE_OBJECT = 13;
    String[] TYPE_NAMES = {
            "unknown",
            "void",
            "string",
            "number",
            "integer",
            "boolean",
            "date",
            "time",
            "dateTime",
            "Binary",
            "ID",
            "IDREF",
            "QName",
            "Object"
    };

    /**
     * KIND_SCALAR is the kind AbstractDSMElementType reports.
     */
    int KIND_SCALAR = 1;
    int KIND_LIST = 2;
    /**
     * The mode constants share the values 0 and 1 with the scopes below.
     */
    int MODE_DEFAULT = 0;
    int MODE_ALTERNATE = 1;

    /**
     * Format names as passed to DSMImageProvider.writeImage.
     */
    String FORMAT_GIF = "GIF";
    String FORMAT_PNG = "PNG";
    String FORMAT_WMF = "WMF";
    String FORMAT_EMF = "EMF";
    String FORMAT_JPG = "JPG";

    /////////////////////////////////////////////////////////////////////
    // Scopes.

    /**
     * Local scope
     */
    int SCOPE_LOCAL = 0;

    /**
     * Global scope
     */
    int SCOPE_GLOBAL = 1;

    /**
     * Special type name for any type: '&lt;ANY&gt;'
     */
    public static final String ANY_TYPE_NAME = "<ANY>";

    /**
     * Special type name for custom elements: '#CUSTOM'
     */
    public static final String CUSTOM_TYPE_NAME = "#CUSTOM";

    //-------------------------------------------

    /**
     * Special name for any type: '#any'
     */
    public static final String ANY_TYPE_ANY = "#any";


}
