/*
 * Literal texts of the template format: root tags, element open and close tags, section tags,
 * attribute names prefixed ATTR_ and value texts prefixed VALUE_. OPEN_TAGS and CLOSE_TAGS list
 * the same seventeen names in the same order, so index i of one pairs with index i of the other.
 * AREA is left out of both arrays and has its own constants. Other classes read these directly;
 * DocHyperlink, for instance, returns DOC_HLINK_OPEN and DOC_HLINK_CLOSE as its tags.
 */
package com.syrenix.element;

/**
 * Tag and attribute texts of the template format. The interface is public, and its
 * constants are implicitly public static final.
 */
public interface TemplateTokens {

    /**
     * Unlike every other open tag here, the root open texts end without '>', so whatever writes
     * them must finish the tag itself; each root name has its own complete close text.
     */
    String SYRENIX_TEMPLATE_OPEN    = "<SYRENIX_TEMPLATE";
    String SYRENIX_TEMPLATE_CLOSE   = "</SYRENIX_TEMPLATE>";
    String DOCFLEXTOR_TEMPLATE_OPEN = "<DOCFLEXTOR_TEMPLATE";
    String DOCFLEXTOR_TEMPLATE_CLOSE = "</DOCFLEXTOR_TEMPLATE>";

    /**
     * Open tags of template elements, except for <AREA>.
     */
    String OPEN_TAGS[] = {
        "<AREA_SEC>",
        "<FOLDER>",
        "<ELEMENT_ITER>",
        "<ATTR_ITER>",
        "<SS_CALL>",
        "<TEMPLATE_CALL>",
        "<CTRL_GROUP>",
        "<HR>",
        "<SPACER>",
        "<LABEL>",
        "<DATA_CTRL>",
        "<DELIMITER>",
        "<IMAGE_CTRL>",
        "<PANEL>",
        "<SS_CALL_CTRL>",
        "<TEMPLATE_CALL_CTRL>",
        "<INCLUDETEXT_CTRL>"
    };

    /**
     * Close tags of template elements, except for </AREA>.
     */
    String CLOSE_TAGS[] = {
        "</AREA_SEC>",
        "</FOLDER>",
        "</ELEMENT_ITER>",
        "</ATTR_ITER>",
        "</SS_CALL>",
        "</TEMPLATE_CALL>",
        "</CTRL_GROUP>",
        "</HR>",
        "</SPACER>",
        "</LABEL>",
        "</DATA_CTRL>",
        "</DELIMITER>",
        "</IMAGE_CTRL>",
        "</PANEL>",
        "</SS_CALL_CTRL>",
        "</TEMPLATE_CALL_CTRL>",
        "</INCLUDETEXT_CTRL>"
    };

    /**
     * Because AREA is absent from OPEN_TAGS and CLOSE_TAGS, these two constants are its only tag
     * texts in this interface.
     */
    String AREA_OPEN                = "<AREA>";
    String AREA_CLOSE               = "</AREA>";
    /**
     * Each _OPEN is "<NAME>" and each _CLOSE is "</NAME>" with the same NAME, so editing one of a
     * pair without the other gives tags that no longer match.
     */
    String ROOT_OPEN                = "<ROOT>";
    String ROOT_CLOSE               = "</ROOT>";
    String STOCK_SECTIONS_OPEN      = "<STOCK_SECTIONS>";
    String STOCK_SECTIONS_CLOSE     = "</STOCK_SECTIONS>";
    String PAGE_HEADER_OPEN         = "<PAGE_HEADER>";
    String PAGE_HEADER_CLOSE        = "</PAGE_HEADER>";
    String PAGE_FOOTER_OPEN         = "<PAGE_FOOTER>";
    String PAGE_FOOTER_CLOSE        = "</PAGE_FOOTER>";
    String BODY_OPEN                = "<BODY>";
    String BODY_CLOSE               = "</BODY>";
    String HEADER_OPEN              = "<HEADER>";
    String HEADER_CLOSE             = "</HEADER>";
    String FOOTER_OPEN              = "<FOOTER>";
    String FOOTER_CLOSE             = "</FOOTER>";
    String ELSE_OPEN                = "<ELSE>";
    String ELSE_CLOSE               = "</ELSE>";
    String CTRLS_OPEN               = "<CTRLS>";
    String CTRLS_CLOSE              = "</CTRLS>";
    String TEMPLATE_PARAMS_OPEN     = "<TEMPLATE_PARAMS>";
    String TEMPLATE_PARAMS_CLOSE    = "</TEMPLATE_PARAMS>";
    String STYLES_OPEN              = "<STYLES>";
    String STYLES_CLOSE             = "</STYLES>";
    /**
     * DocHyperlink.getOpenTag and getCloseTag return this pair.
     */
    String DOC_HLINK_OPEN           = "<DOC_HLINK>";
    String DOC_HLINK_CLOSE          = "</DOC_HLINK>";
    String URL_HLINK_OPEN           = "<URL_HLINK>";
    String URL_HLINK_CLOSE          = "</URL_HLINK>";
    String HTARGET_OPEN             = "<HTARGET>";
    String HTARGET_CLOSE            = "</HTARGET>";
    String FRAME_OPEN               = "<FRAME>";
    String FRAME_CLOSE              = "</FRAME>";
    String FRAMESET_OPEN            = "<FRAMESET>";
    String FRAMESET_CLOSE           = "</FRAMESET>";

    /**
     * Upper-case attribute names start here, grouped roughly by initial letter. Each text must
     * stay exactly as is, because it is the literal name in template files.
     */
    String ATTR_ALT_FORMULA             = "ALT_FORMULA";
    String ATTR_ALT_HLINK               = "ALT_HLINK";
    String ATTR_ALWAYS_PROC_HDRFTR      = "ALWAYS_PROC_HDRFTR";
    /**
     * Constants named VALUE_ hold lower-case value texts, not attribute names, even when they sit
     * inside a group of names.
     */
    String VALUE_ARRAY                  = "array";

    String ATTR_BREAK_PARENT_BLOCK      = "BREAK_PARENT_BLOCK";

    String ATTR_COLLAPSED               = "COLLAPSED";
    String ATTR_CONTEXT_ELEMENT_EXPR      = "CONTEXT_ELEMENT_EXPR";

    String ATTR_DESCR                   = "DESCR";

    /**
     * ATTR_DISABLED and VALUE_DISABLED hold the same word in different case, so only a
     * case-sensitive comparison tells the name from the value.
     */
    String ATTR_DISABLED                = "DISABLED";
    String VALUE_DISABLED               = "disabled";
    String ATTR_DOCFIELD                = "DOCFIELD";
    String ATTR_DSM_MODE                = "DSM_MODE";
    String ATTR_DSM_INIT_PARAMS_EXPR    = "DSM_INIT_PARAMS_EXPR";
    String ATTR_DSM_ROOT_ELEMENT_ID_EXPR = "DSM_ROOT_ELEMENT_ID_EXPR";
    String ATTR_DSM_TYPE_ID             = "DSM_TYPE_ID";

    /**
     * The constant name repeats ATTR because the attribute's own text is ATTR; ATTR_ATTR_LIST
     * likewise holds ATTR_LIST.
     */
    String ATTR_ATTR                    = "ATTR";
    String ATTR_ATTR_LIST               = "ATTR_LIST";
    String ATTR_ELEMENT_ENUM_EXPR         = "ELEMENT_ENUM_EXPR";
    String ATTR_ELEMENT_EXPR              = "ELEMENT_EXPR";
    String ATTR_ELEMENT_VALUE           = "ELEMENT_VALUE";

    String ATTR_COND                    = "COND";

    String ATTR_EXCL_PASSED             = "EXCL_PASSED";
    String ATTR_EXPR                    = "EXPR";

    /**
     * VALUE_FALSE here and VALUE_TRUE further down are the lower-case boolean texts.
     */
    String VALUE_FALSE                  = "false";

    String ATTR_FILE_PATH_EXPR            = "FILE_PATH_EXPR";
    String ATTR_FILE_URL_EXPR           = "FILE_URL_EXPR";
    String ATTR_FILTER                  = "FILTER";
    String ATTR_FILTER_BY_KEY           = "FILTER_BY_KEY";
    String ATTR_FILTER_BY_KEY_COND      = "FILTER_BY_KEY_COND";
    String ATTR_FINISH_EXPR               = "FINISH_EXPR";
    String ATTR_FIRST_ELEMENT_EXPR        = "FIRST_ELEMENT_EXPR";
    String ATTR_FIRST_ITEM_ONLY         = "FIRST_ITEM_ONLY";

    String ATTR_FORMULA                 = "FORMULA";
    String ATTR_FMT                     = "FMT";
    String ATTR_FRAMESET_FILE           = "FRAMESET_FILE";

    /**
     * VALUE_GLOBAL, VALUE_NONE and VALUE_RECURSIVE are value texts placed among the attribute
     * names by initial letter.
     */
    String VALUE_GLOBAL                 = "global";

    String ATTR_HKEY                    = "HKEY";
    String ATTR_HKEYS                   = "HKEYS";
    /**
     * DocHyperlink.writeFields passes this name to writeIntAttr when its match mode is non-zero.
     */
    String ATTR_HKEYS_MATCHING          = "HKEYS_MATCHING";
    /**
     * ATTR_TARGET_KEYS and ATTR_HKEYS are two different texts.
     */
    String ATTR_TARGET_KEYS             = "TARGET_KEYS";

    String ATTR_IMAGE_TYPE              = "IMAGE_TYPE";

    String ATTR_FILE                    = "FILE";
    String ATTR_RES_EXPR                  = "RES_EXPR";
    /**
     * ATTR_URL_EXPR_2 further down holds the same text, URL_EXPR, so both constants produce one
     * attribute name; changing only one would make them differ.
     */
    String ATTR_URL_EXPR                  = "URL_EXPR";

    String ATTR_OBJ_EXPR                  = "OBJ_EXPR";
    String ATTR_INIT_EXPR                 = "INIT_EXPR";

    String ATTR_INPUT_FILES_PATH_EXPR   = "INPUT_FILES_PATH_EXPR";

    String ATTR_LAYOUT                  = "LAYOUT";

    /**
     * Several names come as singular and plural pairs: RULE and RULES, MATCHING_ET and
     * MATCHING_ETS, and the same for ROOT_ET, TARGET_ET, SORTING_KEY and
     * PASSED_ELEMENT_MATCHING_ET. Each text of a pair is a separate name.
     */
    String ATTR_RULE                    = "RULE";
    String ATTR_RULES                   = "RULES";
    String ATTR_LPATH                   = "LPATH";
    String ATTR_MATCHING_ET               = "MATCHING_ET";
    String ATTR_MATCHING_ETS              = "MATCHING_ETS";

    String ATTR_NAME                    = "NAME";
    String ATTR_NAME_EXPR                 = "NAME_EXPR";
    String ATTR_NEXT_ELEMENT_EXPR         = "NEXT_ELEMENT_EXPR";

    String VALUE_NONE                   = "none";

    String ATTR_ONLY_UNKN               = "ONLY_UNKN";
    String ATTR_ON_OUTPUT_EXPR            = "ON_OUTPUT_EXPR";
    String ATTR_OUTPUT_CHECKER_EXPR     = "OUTPUT_CHECKER_EXPR";
    String ATTR_OUTPUT_DIR_EXPR           = "OUTPUT_DIR_EXPR";
    String ATTR_FILE_NAME_EXPR            = "FILE_NAME_EXPR";
    String ATTR_ASSOCIATED_FILES_DIR_EXPR = "ASSOCIATED_FILES_DIR_EXPR";
    String ATTR_OUTPUT_TYPE             = "OUTPUT_TYPE";

    String ATTR_PARAM                   = "PARAM";
    String ATTR_PARAMS_EXPR               = "PARAMS_EXPR";
    String ATTR_PASSED_ELEMENT_EXPR       = "PASSED_ELEMENT_EXPR";
    String ATTR_PASSED_ELEMENT_MATCHING_ET = "PASSED_ELEMENT_MATCHING_ET";
    String ATTR_PASSED_ELEMENT_MATCHING_ETS = "PASSED_ELEMENT_MATCHING_ETS";
    String ATTR_PASSED_ROOT_ELEMENT_EXPR  = "PASSED_ROOT_ELEMENT_EXPR";
    String ATTR_PASSED_PARAMS           = "PASSED_PARAMS";
    String ATTR_PATTERN                 = "PATTERN";
    String ATTR_PERCENT_SIZE            = "PERCENT_SIZE";
    String ATTR_PLAIN_TEXT_FILE         = "PLAIN_TEXT_FILE";

    String VALUE_RECURSIVE              = "recursive";
    String ATTR_REVERSE_SCOPE           = "REVERSE_SCOPE";
    String ATTR_ROOT_ET                   = "ROOT_ET";
    String ATTR_ROOT_ETS                  = "ROOT_ETS";

    String ATTR_SCOPE                   = "SCOPE";
    String ATTR_SORTING                 = "SORTING";
    String ATTR_SORTING_COND              = "SORTING_COND";
    String ATTR_SORTING_KEY               = "SORTING_KEY";
    String ATTR_SORTING_KEYS              = "SORTING_KEYS";
    String ATTR_SORTING_EXPR              = "SORTING_EXPR";
    String ATTR_SORTING_REVERSED          = "SORTING_REVERSED";
    String ATTR_SORTING_BY_NAME         = "SORTING_BY_NAME";
    String ATTR_SORTING_BY_VALUE        = "SORTING_BY_VALUE";
    String ATTR_SOURCE_EXPR               = "SOURCE_EXPR";
    String ATTR_SS_NAME                   = "SS_NAME";
    String ATTR_SS_NAME_EXPR              = "SS_NAME_EXPR";
    String ATTR_STEP_EXPR                 = "STEP_EXPR";
    String ATTR_STRICT                  = "STRICT";
    String ATTR_PAR_STYLE               = "PAR_STYLE";
    String ATTR_CHAR_STYLE              = "CHAR_STYLE";

    /**
     * These lower-case texts are values, not attribute names, placed after the SORTING and SS_
     * names.
     */
    String VALUE_LPATH                  = "lpath";
    String VALUE_EXPR                   = "expr";
    String VALUE_CASE_SENSITIVE         = "case_sensitive";
    String VALUE_UNIQUE                 = "unique";

    String ATTR_SUPPRES_FORMATTING      = "SUPPRES_FORMATTING";
    String ATTR_SUPPRESS_EMPTY_FILE     = "SUPPRESS_EMPTY_FILE";

    String ATTR_TARGET_ET                 = "TARGET_ET";
    String ATTR_TARGET_ETS                = "TARGET_ETS";
    String ATTR_TARGET_FRAME_EXPR         = "TARGET_FRAME_EXPR";
    String ATTR_TARGET_FRAME_ALWAYS     = "TARGET_FRAME_ALWAYS";
    String ATTR_TEMPLATE_FILE           = "TEMPLATE_FILE";
    String ATTR_TEMPLATE_TYPE           = "TEMPLATE_TYPE";

    String ATTR_TEXT                    = "TEXT";
    String ATTR_TITLE_EXPR                = "TITLE_EXPR";
    String VALUE_TRUE                   = "true";

    String ATTR_UNTIL_FIRST_OUTPUT      = "UNTIL_FIRST_OUTPUT";
    /**
     * Same text as ATTR_URL_EXPR.
     */
    String ATTR_URL_EXPR_2              = "URL_EXPR";

    /**
     * Where the single constants sit in this interface does not matter to Java. Only the order
     * inside OPEN_TAGS and CLOSE_TAGS has to be kept in step.
     */
    String ATTR_VER                     = "VER";

}
