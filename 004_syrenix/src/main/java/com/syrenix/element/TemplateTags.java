/*
 * Collects the fixed text used for template files: two root tag pairs, the block tags with their
 * token codes, the XML-like section tags and the attribute names. Nothing here runs. The block
 * arrays depend on position, so a tag, its close tag and their two codes are tied together only by
 * a shared index across four arrays. The interface is package-private, so only types in this
 * package can use these constants, and a type that implements it can use them without
 * qualification.
 */
package com.syrenix.element;

interface TemplateTags
{
	/**
	 * The root open tags have no closing bracket, so attributes can follow before the tag is
	 * closed; the close tags are complete.
	 */
	public static final String SYRENIX_TEMPLATE_OPEN = "<SYRENIX_TEMPLATE";
	public static final String SYRENIX_TEMPLATE_CLOSE = "</SYRENIX_TEMPLATE>";
	/**
	 * A second, differently named root tag pair, built the same way as the first.
	 */
	public static final String DOCFLEXTOR_TEMPLATE_OPEN =
		"<DOCFLEXTOR_TEMPLATE";
	public static final String DOCFLEXTOR_TEMPLATE_CLOSE =
		"</DOCFLEXTOR_TEMPLATE>";

	/**
	 * Eighteen block open tags; an entry may only be added, removed or moved at the same position
	 * in this array, BLOCK_CLOSE_TAGS and both key arrays.
	 */
	public static final String[] BLOCK_OPEN_TAGS =
	{
		"<AREA_SEC>", "<FOLDER>", "<ELEMENT_ITER>", "<ATTR_ITER>", "<SS_CALL>",
		"<TEMPLATE_CALL>", "<CTRL_GROUP>", "<HR>", "<SPACER>", "<LABEL>",
		"<TEXT_CTRL>", "<DATA_CTRL>", "<DELIMITER>", "<IMAGE_CTRL>",
		"<PANEL>", "<SS_CALL_CTRL>", "<TEMPLATE_CALL_CTRL>",
		"<INCLUDETEXT_CTRL>"
	};

	/**
	 * Index-aligned with BLOCK_OPEN_TAGS: index 5 holds '</TEMPLATE_CALL>' here and
	 * '<TEMPLATE_CALL>' there, and index 16 holds the '<TEMPLATE_CALL_CTRL>' pair.
	 */
	public static final String[] BLOCK_CLOSE_TAGS =
	{
		"</AREA_SEC>", "</FOLDER>", "</ELEMENT_ITER>", "</ATTR_ITER>",
		"</SS_CALL>", "</TEMPLATE_CALL>", "</CTRL_GROUP>", "</HR>",
		"</SPACER>", "</LABEL>","</TEXT_CTRL>", "</DATA_CTRL>",
		"</DELIMITER>",	"</IMAGE_CTRL>", "</PANEL>", "</SS_CALL_CTRL>",
		"</TEMPLATE_CALL_CTRL>", "</INCLUDETEXT_CTRL>"
	};

	/**
	 * Token codes of BLOCK_OPEN_TAGS and BLOCK_CLOSE_TAGS, index for index: each is the hash code
	 * of the tag text, which is what TemplateTokenizer.readKeyword returns for the tag. Keep them in
	 * step with the tag arrays.
	 */
	public static final int[] BLOCK_OPEN_KEYS =
	{
		-485389853, 1524138452, -1129993657, 1084101012, 983302973,
		1987321047, 1637635159, 1859256, 195225046, -346474714,
		-1156857123, -1731732582, 866069619, 432427379,
		-231600618, -911410539, -456732357,
		-1826704531
	};

	/**
	 * No code appears twice in one key array or in both of them, so each code stands for exactly
	 * one tag.
	 */
	public static final int[] BLOCK_CLOSE_KEYS =
	{
		1626386572, -730644803, 1406096496, 2124660747,
		-195501196, -998262834, -464751424, 56883233,
		-2059558209, -1804682979, -116297388, -691172847,
		1906629354, -1669959204, -1689808883, 1624679614,
		359168164, -878370538
	};

	// XML-like tags
	public static final String AREA_OPEN = "<AREA>";
	/**
	 * Each section tag is a complete pair with its closing bracket, unlike the root open tags, and
	 * has no token code in this interface.
	 */
	public static final String AREA_CLOSE = "</AREA>";
	public static final String ROOT_OPEN = "<ROOT>";
	public static final String ROOT_CLOSE = "</ROOT>";
	public static final String STOCK_SECTIONS_OPEN = "<STOCK_SECTIONS>";
	public static final String STOCK_SECTIONS_CLOSE = "</STOCK_SECTIONS>";
	public static final String PAGE_HEADER_OPEN = "<PAGE_HEADER>";
	public static final String PAGE_HEADER_CLOSE = "</PAGE_HEADER>";
	public static final String PAGE_FOOTER_OPEN = "<PAGE_FOOTER>";
	public static final String PAGE_FOOTER_CLOSE = "</PAGE_FOOTER>";
	public static final String BODY_OPEN = "<BODY>";
	public static final String BODY_CLOSE = "</BODY>";
	public static final String HEADER_OPEN = "<HEADER>";
	public static final String HEADER_CLOSE = "</HEADER>";
	public static final String FOOTER_OPEN = "<FOOTER>";
	public static final String FOOTER_CLOSE = "</FOOTER>";
	public static final String ELSE_OPEN = "<ELSE>";
	public static final String ELSE_CLOSE = "</ELSE>";
	public static final String CTRLS_OPEN = "<CTRLS>";
	public static final String CTRLS_CLOSE = "</CTRLS>";
	public static final String TEMPLATE_PARAMS_OPEN = "<TEMPLATE_PARAMS>";
	public static final String TEMPLATE_PARAMS_CLOSE = "</TEMPLATE_PARAMS>";
	public static final String STYLES_OPEN = "<STYLES>";
	public static final String STYLES_CLOSE = "</STYLES>";
	public static final String DOC_HLINK_OPEN = "<DOC_HLINK>";
	public static final String DOC_HLINK_CLOSE = "</DOC_HLINK>";
	public static final String URL_HLINK_OPEN = "<URL_HLINK>";
	public static final String URL_HLINK_CLOSE = "</URL_HLINK>";
	public static final String HTARGET_OPEN = "<HTARGET>";
	public static final String HTARGET_CLOSE = "</HTARGET>";
	/**
	 * '<FRAME>' is not a prefix of '<FRAMESET>' because of its closing bracket, so a test on the
	 * start of a line can tell the two apart.
	 */
	public static final String FRAME_OPEN = "<FRAME>";
	public static final String FRAME_CLOSE = "</FRAME>";
	public static final String FRAMESET_OPEN = "<FRAMESET>";
	public static final String FRAMESET_CLOSE = "</FRAMESET>";

	// Attributes
	public static final String ALT_FORMULA = "ALT_FORMULA";
	/**
	 * Most attribute values repeat their constant's name; ARRAY, CASE_SENSITIVE, UNIQUE,
	 * LPATH_LOWER, EXPR_LOWER, URL_EXPR_KEY and the other *_LOWER constants do not.
	 * CallTemplateSettings.writeFields passes the same texts as string literals, so a value edited
	 * here alone leaves what it writes unchanged.
	 */
	public static final String ALT_HLINK = "ALT_HLINK";
	public static final String ALT_TEXT_EXPR = "ALT_TEXT_EXPR";
	public static final String ALWAYS_PROC_HDRFTR = "ALWAYS_PROC_HDRFTR";
	public static final String ARRAY = "array";
	public static final String BREAK_PARENT_BLOCK = "BREAK_PARENT_BLOCK";
	public static final String COLLAPSED = "COLLAPSED";
	public static final String CONTEXT_ELEMENT_EXPR = "CONTEXT_ELEMENT_EXPR";
	public static final String DESCR = "DESCR";
	public static final String DISABLED = "DISABLED";
	/**
	 * DISABLED and DISABLED_LOWER differ only in case, so a case-sensitive comparison treats them
	 * as different names.
	 */
	public static final String DISABLED_LOWER = "disabled";
	public static final String DOCFIELD = "DOCFIELD";
	/**
	 * These three model-mode names are written by CallTemplateSettings.writeFields only when its
	 * model mode is 1, and the two expressions only when they are not blank.
	 */
	public static final String DSM_MODE = "DSM_MODE";
	public static final String DSM_INIT_PARAMS_EXPR = "DSM_INIT_PARAMS_EXPR";
	public static final String DSM_ROOT_ELEMENT_ID_EXPR =
		"DSM_ROOT_ELEMENT_ID_EXPR";
	public static final String DSM_TYPE_ID = "DSM_TYPE_ID";
	public static final String ATTR = "ATTR";
	public static final String ATTR_LIST = "ATTR_LIST";
	public static final String ELEMENT_ENUM_EXPR = "ELEMENT_ENUM_EXPR";
	public static final String ELEMENT_EXPR = "ELEMENT_EXPR";
	public static final String ELEMENT_VALUE = "ELEMENT_VALUE";
	public static final String COND = "COND";
	public static final String EXCL_PASSED = "EXCL_PASSED";
	public static final String EXPR = "EXPR";
	public static final String FALSE_LOWER = "false";
	public static final String FILE_PATH_EXPR = "FILE_PATH_EXPR";
	public static final String FILE_URL_EXPR = "FILE_URL_EXPR";
	public static final String FILTER = "FILTER";
	public static final String FILTER_BY_KEY = "FILTER_BY_KEY";
	public static final String FILTER_BY_KEY_COND = "FILTER_BY_KEY_COND";
	public static final String FINISH_EXPR = "FINISH_EXPR";
	public static final String FIRST_ELEMENT_EXPR = "FIRST_ELEMENT_EXPR";
	public static final String FIRST_ITEM_ONLY = "FIRST_ITEM_ONLY";
	public static final String FORMULA = "FORMULA";
	public static final String FMT = "FMT";
	public static final String FRAMESET_FILE = "FRAMESET_FILE";
	public static final String GLOBAL_LOWER = "global";
	public static final String GROUPING_KEY_EXPR = "GROUPING_KEY_EXPR";
	public static final String HTML_HEAD_EXPR = "HTML_HEAD_EXPR";
	public static final String HKEY = "HKEY";
	public static final String HKEYS = "HKEYS";
	public static final String HKEYS_MATCHING = "HKEYS_MATCHING";
	public static final String TARGET_KEYS = "TARGET_KEYS";
	public static final String IMAGE_TYPE = "IMAGE_TYPE";
	public static final String FILE = "FILE";
	public static final String RES_EXPR = "RES_EXPR";
	public static final String URL_EXPR = "URL_EXPR";
	public static final String OBJ_EXPR = "OBJ_EXPR";
	public static final String INIT_EXPR = "INIT_EXPR";
	/**
	 * CallTemplateSettings.writeFields writes this name last, after the model-mode group, and only
	 * for a non-blank path.
	 */
	public static final String INPUT_FILES_PATH_EXPR = "INPUT_FILES_PATH_EXPR";
	public static final String LAYOUT = "LAYOUT";
	public static final String RULE = "RULE";
	public static final String RULES = "RULES";
	public static final String LPATH = "LPATH";
	public static final String MATCHING_ET = "MATCHING_ET";
	public static final String MATCHING_ETS = "MATCHING_ETS";
	public static final String NAME = "NAME";
	public static final String NAME_EXPR = "NAME_EXPR";
	public static final String NEXT_ELEMENT_EXPR = "NEXT_ELEMENT_EXPR";
	public static final String NONE_LOWER = "none";
	public static final String ONLOAD_EXPR = "ONLOAD_EXPR";
	public static final String ONLY_UNKN = "ONLY_UNKN";
	public static final String ON_OUTPUT_EXPR = "ON_OUTPUT_EXPR";
	public static final String OUTPUT_CHECKER_EXPR = "OUTPUT_CHECKER_EXPR";
	/**
	 * Written only for a non-blank directory expression; OUTPUT_FILE_NAME_EXPR and FILE_NAME_EXPR
	 * below are separate names.
	 */
	public static final String OUTPUT_DIR_EXPR = "OUTPUT_DIR_EXPR";
	public static final String OUTPUT_FILE_NAME_EXPR = "OUTPUT_FILE_NAME_EXPR";
	public static final String FILE_NAME_EXPR = "FILE_NAME_EXPR";
	public static final String ASSOCIATED_FILES_DIR_EXPR =
		"ASSOCIATED_FILES_DIR_EXPR";
	/**
	 * Written only when the output type is not 1, so a call with output type 1 leaves no
	 * OUTPUT_TYPE entry in the file.
	 */
	public static final String OUTPUT_TYPE = "OUTPUT_TYPE";
	public static final String PARAM = "PARAM";
	public static final String PARAMS_EXPR = "PARAMS_EXPR";
	public static final String PASSED_ELEMENT_EXPR = "PASSED_ELEMENT_EXPR";
	public static final String PASSED_ELEMENT_MATCHING_ET =
		"PASSED_ELEMENT_MATCHING_ET";
	public static final String PASSED_ELEMENT_MATCHING_ETS =
		"PASSED_ELEMENT_MATCHING_ETS";
	/**
	 * Written only when the model mode is 0 and the expression is not blank.
	 */
	public static final String PASSED_ROOT_ELEMENT_EXPR =
		"PASSED_ROOT_ELEMENT_EXPR";
	public static final String PASSED_PARAMS = "PASSED_PARAMS";
	public static final String PATTERN = "PATTERN";
	public static final String PERCENT_SIZE = "PERCENT_SIZE";
	/**
	 * PLAIN_TEXT_FILE and SUPPRESS_EMPTY_FILE are written only when true, so a missing entry
	 * stands for false.
	 */
	public static final String PLAIN_TEXT_FILE = "PLAIN_TEXT_FILE";
	public static final String RECURSIVE_LOWER = "recursive";
	public static final String REQUIRED_LOWER = "required";
	public static final String REVERSE_SCOPE = "REVERSE_SCOPE";
	public static final String ROOT_ET = "ROOT_ET";
	public static final String ROOT_ETS = "ROOT_ETS";
	public static final String SCOPE = "SCOPE";
	public static final String SORTING = "SORTING";
	public static final String SORTING_COND = "SORTING_COND";
	public static final String SORTING_KEY = "SORTING_KEY";
	public static final String SORTING_KEYS = "SORTING_KEYS";
	public static final String SORTING_EXPR = "SORTING_EXPR";
	public static final String SORTING_REVERSED = "SORTING_REVERSED";
	public static final String SORTING_BY_NAME = "SORTING_BY_NAME";
	public static final String SORTING_BY_VALUE = "SORTING_BY_VALUE";
	public static final String SOURCE_EXPR = "SOURCE_EXPR";
	public static final String SS_NAME = "SS_NAME";
	public static final String SS_NAME_EXPR = "SS_NAME_EXPR";
	public static final String STEP_EXPR = "STEP_EXPR";
	public static final String STRICT = "STRICT";
	public static final String PAR_STYLE = "PAR_STYLE";
	public static final String CHAR_STYLE = "CHAR_STYLE";
	public static final String LPATH_LOWER = "lpath";
	public static final String EXPR_LOWER = "expr";
	public static final String CASE_SENSITIVE = "case_sensitive";
	public static final String UNIQUE = "unique";
	public static final String SUPPRES_FORMATTING = "SUPPRES_FORMATTING";
	public static final String SUPPRESS_EMPTY_FILE = "SUPPRESS_EMPTY_FILE";
	public static final String TARGET_ET = "TARGET_ET";
	public static final String TARGET_ETS = "TARGET_ETS";
	public static final String TARGET_FRAME_EXPR = "TARGET_FRAME_EXPR";
	public static final String TARGET_FRAME_ALWAYS = "TARGET_FRAME_ALWAYS";
	/**
	 * CallTemplateSettings.writeFields writes TEMPLATE_FILE every time, even when the template
	 * file is an empty string, unlike the optional names it writes after it.
	 */
	public static final String TEMPLATE_FILE = "TEMPLATE_FILE";
	public static final String TEMPLATE_TYPE = "TEMPLATE_TYPE";
	public static final String TEXT = "TEXT";
	public static final String TITLE_EXPR = "TITLE_EXPR";
	public static final String TRUE_LOWER = "true";
	public static final String UNTIL_FIRST_OUTPUT = "UNTIL_FIRST_OUTPUT";
	/**
	 * Holds the same text as URL_EXPR, so a comparison by value cannot tell the two constants
	 * apart.
	 */
	public static final String URL_EXPR_KEY = "URL_EXPR";
	public static final String VER = "VER";
}
