/*
 * Shared template constants: file naming, version strings, and many small enumerations given as
 * int codes with parallel key, name or label arrays. Most arrays are indexed by their code, so a
 * code must stay equal to its array position, and a new entry must go into every parallel array at
 * that index. Parameter keys combine a multiple of 256 with an item number, and defaultKeys links
 * each parameter type name to its default-value key.
 */
package com.syrenix.template;

public interface TemplateConstants {

    String templateSuffix = "tpl";

    /**
     * Equals "." followed by templateSuffix; the two must change together.
     */
    String templateFileExtension = ".tpl";

    String untitledName = "Untitled";

// Template version

    String defaultVersion = "1.0";

/**
 * Current latest version of template: 1.9.
 */
    String latestVersion = "1.9";

    /**
     * Numerically equal to allAttrs, while allPlusSelectedAttrs (10) lies above it.
     */
    int attrSelectionLimit = 9;

// Types of Attribute Selection Rules

    int enumeratedAttrs    = 0;

    /**
     * Attribute-selection codes run from 0 to 10 without gaps and index attrSelectionNames and
     * attrSelectionLabels.
     */
    int selectedAttrs      = 1;

    int selectedPlusEnumeratedAttrs = 2;

    int attrValues         = 3;

    int currentAttrValues = 4;

    int simpleLocationRules = 5;

    int advancedLocationRules = 6;

    int sequenceSelection = 7;

    int customSelection = 8;

    int allAttrs = 9;

    int allPlusSelectedAttrs = 10;

    /**
     * Entry i is the key for code i, e.g. index 7 "sequence" for sequenceSelection; the array has
     * 11 entries.
     */
    String [] attrSelectionNames = {
        "enumerated-attrs", "selected-attrs", "selected-plus-enumerated-attrs",
        "attr-values", "current-attr-values", "simple-location-rules",
        "advanced-location-rules", "sequence", "custom", "all-attrs", "all-plus-selected-attrs"
    };

    /**
     * Display labels, in the same order as attrSelectionNames.
     */
    String [] attrSelectionLabels = {
        "Enumerated Attributes", "Selected Attributes",
        "Selected+Enumerated Attributes", "Values of Selected Attribute",
        "Values of Current Attribute", "Simple Location Rules",
        "Advanced Location Rules", "Sequence", "Custom", "All Attributes", "All+Selected Attributes"
    };

// Assign images

    int noneMode = 0;
    int oneMode = 1;

    /**
     * Image type codes 0 to 6 index imageTypeNames and imageTypeLabels; e.g. imageResource (2)
     * maps to "res-image".
     */
    int imageFile = 0;
    int imageUrl = 1;
    int imageResource = 2;
    int imageDynamic = 3;
    int imageElement = 4;
    int imageSmallIcon = 5;
    int imageBigIcon = 6;

    String [] imageTypeNames = {
        "file-image", "url-image", "res-image", "dynamic-image", "element-image",
        "element-small-icon", "element-big-icon"
    };

    String [] imageTypeLabels = {
        "File Image", "URL Image", "Resource Image", "Dynamic Image", "Element Image",
        "Element Small Icon", "Element Big Icon"
    };

// Assign list

    int orientationColumns = 0;
    int orientationRows = 1;

    /**
     * Index 0 is "columns" and index 1 is "rows", matching the orientation codes.
     */
    String [] orientationNames = { "columns", "rows" };

// Groups

    int modeZero = 0;
    int modeOne = 1;
    int modeTwo = 2;
    int modeThree = 3;
    int modeFour = 4;
    int modeFive = 5;
    int modeSix = 6;
    int modeSeven = 7;
    int modeEight = 8;
    int modeNine = 9;
    int modeTen = 10;

// Attr group

    String [] valueSourceKeys =
        { "formula", "attr", "location-paths", "element-value", "doc-field" };
    /**
     * valueSourceKeys, valueSourceLabels and valueSourceShortNames are parallel arrays of five,
     * indexed by the valueFormula to valueDocField codes.
     */
    String [] valueSourceLabels =
        { "Formula", "Element Attribute", "Location Paths", "Element Value", "Document Field" };
    String [] valueSourceShortNames =
        { "Formula", "Attr", "LPath", "element value", "DocField" };

    int valueFormula = 0;
    int valueAttr = 1;
    int valueLocationPaths = 2;
    /**
     * valueElement (3) selects the fourth entry of each value-source array.
     */
    int valueElement = 3;
    int valueDocField = 4;

// Element creation mode

    int modelPassCurrent = 0;
    int modelInitNew = 1;

    /**
     * Indexed by modelPassCurrent (0) and modelInitNew (1).
     */
    String [] modelModeKeys = {
        "pass-current-model", "init-new-model"
    };

// Output type of a called template: a separate document, or included in the calling one

    int outputDocument = 0;
    int outputIncluded = 1;

    /**
     * Indexed by outputDocument and outputIncluded.
     */
    String [] outputTypeNames = {
        "document", "included"
    };

// Sort mode

    int sortNone              = 0;
    /**
     * Sort codes 0 to 7 index sortModeKeys and sortModeLabels.
     */
    int sortReversed          = 1;
    int sortByAttr            = 2;
    int sortByLPath           = 3;
    int sortByExpr            = 4;
    int sortByName            = 5;
    int sortByValue           = 6;
    int sortByCompoundKey     = 7;

    String [] sortModeKeys = {
        "none", "reversed", "by-attr", "by-lpath", "by-expr",
        "by-name", "by-value", "by-compound-key"
    };

    /**
     * Some labels hold a %1% placeholder, the same marker StringUtils.format replaces in
     * Size.toString.
     */
    String [] sortModeLabels = {
        "none  (original order)", "reverse original order", "by %1%attribute", "by location path",
        "by key expression", "by %1%name", "by %1%value", "by compound key"
    };

// Sort Order

    int sortAscending = 0;
    int sortDescending = 1;

    /**
     * Indexed by sortAscending and sortDescending.
     */
    String [] sortOrderNames = {
        "ascending", "descending"
    };

// Sort Scope

    int scopeDocument = 0;
    int scopeIncluded = 1;

    /**
     * Indexed by scopeDocument and scopeIncluded.
     */
    String [] scopeNames = {
        "document", "included"
    };

// Template type

    int templateTypeDocument = 0;
    int templateTypeFrameset = 1;
    int templateTypeProcedure = 2;

    /**
     * Parallel with templateTypeNames and templateTypeLabels; each value here equals its position.
     */
    int [] templateTypeValues =
        { templateTypeDocument, templateTypeFrameset, templateTypeProcedure };

    String [] templateTypeNames =
        { "DocumentTemplate", "FramesetTemplate", "ProcedureTemplate" };

    String [] templateTypeLabels =
        { "Document Template", "Frameset Template", "Procedure Template" };

// Parameter type

    int [] paramTypeIds =
        new int[] {
            0, 1, 2, 3, 4, 5, 6, 7
        };

    /**
     * Eight names, one for each paramTypeIds entry. "grouping" at index 7 has no paramType
     * constant and gets 0 in defaultKeys.
     */
    String [] paramTypeNames =
        new String[] {
            "string", "number", "int", "boolean", "enum", "text",
            "object", "grouping"
        };

// Parameter property groups

    int paramTypeString = 1;
    /**
     * These codes are one higher than the paramTypeIds position of the same name: paramTypeNumber
     * is 2, while "number" sits at index 1.
     */
    int paramTypeNumber = 2;
    int paramTypeInt = 3;
    int paramTypeBoolean = 4;
    int paramTypeEnum = 5;
    int paramTypeText = 6;
    int paramTypeObject = 7;

    /**
     * Enum keys add a small item number to 0x100, giving 257, 258 and 259.
     */
    int enumValuesKey        = 0x100 + 1;
    int enumDisplayValuesKey = 0x100 + 2;
    int enumDefaultKey       = 0x100 + 3;

    /**
     * Each default key is a multiple of 256 plus 1, e.g. 513 = 2*256 + 1 and 1793 = 7*256 + 1. The
     * multiples 2 to 7 differ from each other and from the enum keys' 1, so no two keys collide.
     */
    int stringDefaultKey     = 513;
    int numberDefaultKey     = 769;
    int intDefaultKey        = 1025;
    int booleanDefaultKey    = 1281;
    int textDefaultKey       = 1537;
    int objectDefaultKey     = 1793;

    /**
     * Plain ids below 256, like the ids 1 to 7 given directly in paramSettings.
     */
    int defaultExprKey       = 8;
    int autoPassedKey        = 9;
    int hiddenKey            = 10;

    /**
     * Parameter settings.
     */
    Operator [] paramSettings =
        new Operator[] {
            new Operator(1, "param.name", 0),
            new Operator(2, "param.displayName", 0),
            new Operator(3, "param.description", 1),
            new Operator(4, "param.type", TemplateConstants.paramTypeIds,
                TemplateConstants.paramTypeNames), // parameter type
            new Operator(5, "param.trimSpaces", 4),
            new Operator(6, "param.collapseSpaces", 4),
            new Operator(7, "param.noEmptyString", 4),
            new Operator(TemplateConstants.enumValuesKey,
                "param.enum.values", 1),
            new Operator(TemplateConstants.enumDisplayValuesKey,
                "param.enum.displayValues", 1),
            new Operator(TemplateConstants.enumDefaultKey,
                "param.enum.default", 6),
            new Operator(TemplateConstants.stringDefaultKey,
                "param.string.default", 0),
            new Operator(TemplateConstants.numberDefaultKey,
                "param.number.default", 2),
            new Operator(TemplateConstants.intDefaultKey,
                "param.int.default", 3),
            new Operator(TemplateConstants.booleanDefaultKey,
                "param.boolean.default", 4),
            new Operator(TemplateConstants.textDefaultKey,
                "param.text.default", 1),
            new Operator(TemplateConstants.defaultExprKey,
                "param.defaultExpr", 0, 104),
            new Operator(TemplateConstants.autoPassedKey,
                "param.autoPassed", 4, Operator.OPT_FLOAT_ONLY),
            new Operator(TemplateConstants.hiddenKey,
                "param.hidden", 4)
        };

    /**
     * Position i is the default key for paramTypeNames[i]: "enum" at index 4 gets enumDefaultKey,
     * and "grouping" at index 7 gets 0.
     */
    int [] defaultKeys =
        { stringDefaultKey, numberDefaultKey, intDefaultKey, booleanDefaultKey,
            enumDefaultKey, textDefaultKey, objectDefaultKey,
            0 };

    int linkDoc = 0;
    int linkUrl = 1;

    /**
     * Indexed by linkDoc and linkUrl.
     */
    String [] linkTypeNames = {
        "DOC", "URL"
    };

    int relSube = 0;
    int relEquiv = 1;
    int relSupe = 2;

    /**
     * relationKeys and relationSymbols are both indexed by relSube, relEquiv and relSupe.
     */
    String [] relationKeys = {
        "sube", "equiv", "supe"
    };

    String [] relationSymbols = {
        "\u2286", "\u2261", "\u2287"
    };

    int fieldPage = 0;
    int fieldNumPages = 1;
    int fieldPageHtarget = 2;
    int fieldToc = 3;

    /**
     * Holds codes 0 to 3 in order; fieldKeys and fieldLabels give the key and label at the same
     * positions.
     */
    int [] fieldIds =
        new int[] {
            fieldPage, fieldNumPages,
            fieldPageHtarget, fieldToc
        };

    String [] fieldKeys =
        new String[] { "page", "num-pages", "page-htarget", "toc" };

    String [] fieldLabels =
        new String[] {
            "Page Number", "Number of Pages", "Page of Hyperlink Target",
            "Table of Contents"
        };

    int magicA      = 3151468;
    int magicB      = -1580999972;
    int magicC      = 1544803905;
    int magicD      = -1297282981;
    int magicE      = 2089925895;
    int magicF      = 858523452;
}
