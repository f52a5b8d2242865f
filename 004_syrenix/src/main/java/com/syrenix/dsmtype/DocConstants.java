/*
 * Shared constants for DSM type documentation and errors: help page resource paths, labels, HTML
 * fragments and message templates. In the templates, %1% and %2% mark the spots StringUtils.format
 * fills, as TypeRegistry does with the repeating-name, unknown-root and invalid-definition
 * messages.
 */
package com.syrenix.dsmtype;

public interface DocConstants {

    String docName = "doc";
    String docUrlKey = "doc.url";
    String docExtension = ".doc";
    String docUrlExtension = ".doc.url";
    String wildcardHelpPage = "/com/syrenix/resources/doc/refs/wildcard_et.htm";
    String addedAsBaseHelpPage = "/com/syrenix/resources/doc/refs/added_as_base_et.htm";
    String abstractHelpPage = "/com/syrenix/resources/doc/refs/abstract_et.htm";
    String localHelpPage = "/com/syrenix/resources/doc/refs/local_et.htm";
    /**
     * Two help page paths packed into one string, separated by ';'.
     */
    String customHelpPages = "/com/syrenix/resources/doc/refs/custom_et.htm;/com/syrenix/resources/doc/refs/custom_elements.htm";
    String listDataTypesHelpPage = "/com/syrenix/resources/doc/refs/list_data_types.htm";

    int noFlags = 0;
    /**
     * TypeRegistry registers this key as a second global name for the "#CUSTOM" type when that
     * type exists, so lookups by "#STUB" return the custom type.
     */
    String stubTypeId = "#STUB";
    String seeDescriptionText = "(see description below)";
    String elementTypesLabel = "Element Type(s)";
    /**
     * %1% takes a color such as highlightColor and %2% the base type's name, which is rendered
     * bold in code font inside a definition list.
     */
    String inheritedFromBaseText = "Inherited from its base Element Type:<dl><dd><font color=\"%1%\"><code><b>%2%</b></code></font></dd></dl>";
    String highlightColor = "#006666";

    /**
     * The templates below take their %1%/%2% arguments in the order they appear in each text.
     */
    String emptyTypeIdError = "Null or empty DSM Type ID";
    String unknownTypeIdError = "Unknown DSM Type ID '%1%'";
    String configLoadError = "Error when loading DSM Type config file:\n%1%";
    String invalidTypeDefinitionError = "Invalid DSM Type '%1%' definition:\n%2%";
    String repeatingGlobalNameError = "Repeating Element Type global name: %1%";
    String unknownDefaultRootError = "Unknown Default Root Element Type '%1%'";
    String unknownBaseTypeError = "Unknown base Element Type '%1%' in definition of Element Type '%2%'";
    String cyclicInheritanceError = "Element Type '%1%' is involved in cyclic inheritance";
    String unknownChildError = "Element Type '%1%' contains unknown child '%2%'";
}
