package com.syrenix.elements;

/**
 * The reference paths are absolute classpath resource paths, with a leading slash.
 * INHERITED_FROM_FORMAT uses the %1% placeholder that StringUtils.format fills in.
 */
public interface DocConstants {

    /** the internal extension */
    public static final String DOC_EXTENSION = ".doc";

    /** the internal file-extension for url's */
    public static final String DOC_URL_EXTENSION = ".doc.url";

    /** The reference subpath for wildcard_et.htm */
    public static final String WILDCARD_REF_PATH = "/com/syrenix/resources/doc/refs/wildcard_et.htm";

    /** The reference subpath for added_as_base_et.htm */
    public static final String ADDED_AS_BASE_REF_PATH = "/com/syrenix/resources/doc/refs/added_as_base_et.htm";

    /** The reference subpath for abstract_et.htm */
    public static final String ABSTRACT_REF_PATH = "/com/syrenix/resources/doc/refs/abstract_et.htm";

    /** The reference subpath for local_et.htm */
    public static final String LOCAL_REF_PATH = "/com/syrenix/resources/doc/refs/local_et.htm";

    /** The reference subpath for list_data_types.htm */
    public static final String LIST_DATA_TYPES_REF_PATH = "/com/syrenix/resources/doc/refs/list_data_types.htm";

    /** Message suffix */
    public static final String SEE_BELOW_TEXT = "(see description below)";

    /** Label for element type lists */
    public static final String ELEMENT_TYPES_LABEL = "Element Type(s)";

    /** Message pattern */
    public static final String INHERITED_FROM_FORMAT = "Inherited from its base <code>'%1%'</code>.";
}
