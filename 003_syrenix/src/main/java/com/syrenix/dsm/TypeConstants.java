/*
 * Shared constants of the dsm package: documentation file extensions, classpath paths of reference
 * help pages, labels, HTML fragments, and error message templates. The templates hold %1% and %2%
 * placeholders that are filled through StringUtils.format. Fields of an interface are implicitly
 * public, static and final, including those declared without modifiers.
 */
package com.syrenix.dsm;

public interface TypeConstants
{
    /**
     * DOC_URL_EXTENSION therefore evaluates to ".doc.url".
     */
    public static final String   DOC_EXTENSION     = ".doc",
                                 DOC_URL_EXTENSION = DOC_EXTENSION + ".url";

    static final String  WILDCARD_REF_PAGE       = "/com/syrenix/resources/doc/refs/wildcard_et.htm",
                         ADDED_AS_BASE_REF_PAGE  = "/com/syrenix/resources/doc/refs/added_as_base_et.htm",
                         ABSTRACT_REF_PAGE       = "/com/syrenix/resources/doc/refs/abstract_et.htm",
                         LOCAL_REF_PAGE          = "/com/syrenix/resources/doc/refs/local_et.htm",
                         CUSTOM_REF_PAGES        = "/com/syrenix/resources/doc/refs/custom_et.htm;" +
                                                   "/com/syrenix/resources/doc/refs/custom_elements.htm",

                         LIST_DATA_TYPES_REF_PAGE = "/com/syrenix/resources/doc/refs/list_data_types.htm";
    
    public static final int NO_FLAGS = 0;

    /**
     * The registry registers #CUSTOM under this name when that type exists; SEE_DESCRIPTION_TEXT
     * fills the Multi-Valued row of attribute descriptions.
     */
    public static final String  STUB_TYPE_NAME    = "#STUB",      // alias of the '#CUSTOM' type
                                SEE_DESCRIPTION_TEXT = "(see description below)";

    static final String  ELEMENT_TYPES_LABEL    = "Element Type(s)";

    /**
     * Takes two placeholders: %1% goes into the font color attribute and %2% becomes the bold code
     * text.
     */
    static final String  INHERITED_FROM_BASE_TEXT     = "Inherited from its base Element Type:" +
                                                        "<dl><dd><font color=\"%1%\"><code><b>%2%</b></code></font></dd></dl>",
                         HIGHLIGHT_COLOR              = "#006666";
    
    /**
     * Used with StringUtils.format; the registry nests the other messages inside
     * ERR_INVALID_TYPE_DEFINITION, whose %1% is the source path and %2% the inner message.
     */
    static final String  ERR_NULL_OR_EMPTY_TYPE_ID   = "Null or empty DSM Type ID",
                         ERR_UNKNOWN_TYPE_ID         = "Unknown DSM Type ID '%1%'",
                         ERR_LOAD_CONFIG             = "Error when loading DSM Type config file:\n%1%",
                         ERR_INVALID_TYPE_DEFINITION = "Invalid DSM Type '%1%' definition:\n%2%",
                         ERR_REPEATING_GLOBAL_NAME   = "Repeating Element Type global name: %1%",
                         ERR_UNKNOWN_DEFAULT_ROOT    = "Unknown Default Root Element Type '%1%'",
                         ERR_UNKNOWN_BASE_TYPE       = "Unknown base Element Type '%1%' in definition of Element Type '%2%'",
                         ERR_CYCLIC_INHERITANCE      = "Element Type '%1%' is involved in cyclic inheritance",
                         ERR_UNKNOWN_CHILD_TYPE      = "Element Type '%1%' contains unknown child '%2%'";

}
