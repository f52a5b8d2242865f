/*
 * Shared constant tables for the element package. Most groups pair small int codes with one or
 * more String arrays that are indexed by those codes, giving a stored code word and a display
 * label for each code. PARAM_SPECS builds the option specification for template parameters from
 * the PARAM_* ids and from several of these arrays. The arrays are therefore coupled by position:
 * adding, removing or reordering an entry in one array means changing every parallel array and any
 * code that indexes it.
 */
package com.syrenix.element;

import com.syrenix.option.Option;
import com.syrenix.option.OptionFlag;

/**
 * Implementing classes can use every field here by its bare name; all fields of an interface are
 * implicitly public, static and final.
 */
public interface Constants
{
  /**
   * TEMPLATE_FILE_SUFFIX is TEMPLATE_EXT with a leading dot, so changing one requires changing the
   * other.
   */
  public static final String TEMPLATE_EXT = "tpl";
  public static final String TEMPLATE_FILE_SUFFIX = ".tpl";
  /**
   * Name used when nothing else names an item.
   */
  public static final String DEFAULT_NAME = "Untitled";

  /**
   * PARAM_TITLE has the same value, 0x100, as PARAM_TITLE_ID below, so the two can never be
   * separate case labels in one switch.
   */
  public static final int PARAM_ITEM_START = 0x0000010D;
  public static final int PARAM_TITLE = 0x00000100;
  public static final int PARAM_TITLE_LIMIT = 0x0000010a;

  /**
   * Each PARAM_DEF_* value equals the number in its name, from 0 through 9.
   */
  public static final int PARAM_DEF_NONE = 0;
  public static final int PARAM_DEF_ONE = 1;
  public static final int PARAM_DEF_TWO = 2;
  public static final int PARAM_DEF_THREE = 3;
  public static final int PARAM_DEF_FOUR = 4;
  public static final int PARAM_DEF_FIVE = 5;
  public static final int PARAM_DEF_SIX = 6;
  public static final int PARAM_DEF_SEVEN = 7;
  public static final int PARAM_DEF_EIGHT = 8;
  public static final int PARAM_DEF_NINE = 9;
  /**
   * PARAM_FLAG_* values index PARAM_FLAG_NAMES; for example PARAM_FLAG_WHEN_OUTPUT (2) gives
   * "when-output".
   */
  public static final int PARAM_FLAG_NONE = 0;
  public static final int PARAM_FLAG_WHEN_EXECUTED = 1;
  public static final int PARAM_FLAG_WHEN_OUTPUT = 2;

  public static final String PARAM_FLAG_NAMES[] =
  {
    "none",
    "when-executed",
    "when-output"
  };

  /**
   * MODE_NONE and MODE_ONE are 0 and 1 and have no name array here.
   */
  public static final int MODE_NONE = 0;
  public static final int MODE_ONE = 1;
  /**
   * IMAGE_* codes 0 to 6 index both IMAGE_TYPE_CODES and IMAGE_TYPE_NAMES; IMAGE_ELEMENT_BIG_ICON
   * (6) gives "element-big-icon" and "Element Big Icon". A new image kind needs an entry at the
   * same position in both arrays.
   */
  public static final int IMAGE_FILE = 0;
  public static final int IMAGE_URL = 1;
  public static final int IMAGE_RESOURCE = 2;
  public static final int IMAGE_DYNAMIC = 3;
  public static final int IMAGE_ELEMENT = 4;
  public static final int IMAGE_ELEMENT_SMALL_ICON = 5;
  public static final int IMAGE_ELEMENT_BIG_ICON = 6;
  public static final String IMAGE_TYPE_CODES[] =
  {
    "file-image",
    "url-image",
    "res-image",
    "dynamic-image",
    "element-image",
    "element-small-icon",
    "element-big-icon"
  };
  /**
   * Same order as IMAGE_TYPE_CODES, one display name per code.
   */
  public static final String IMAGE_TYPE_NAMES[] =
  {
    "File Image",
    "URL Image",
    "Resource Image",
    "Dynamic Image",
    "Element Image",
    "Element Small Icon",
    "Element Big Icon"
  };

  /**
   * LAYOUT_ROWS (1) gives "rows" from LAYOUT_NAMES.
   */
  public static final int LAYOUT_COLUMNS = 0;
  public static final int LAYOUT_ROWS = 1;
  public static final String LAYOUT_NAMES[] =
  {
    "columns",
    "rows"
  };

  /**
   * ATTR_* codes 0 to 10 index ATTR_CODES and ATTR_LABELS, and both arrays hold exactly eleven
   * entries.
   */
  public static final int ATTR_ENUMERATED = 0;
  public static final int ATTR_SELECTED = 1;
  public static final int ATTR_SELECTED_PLUS_ENUMERATED = 2;
  public static final int ATTR_VALUES = 3;
  public static final int ATTR_CURRENT_VALUES = 4;
  public static final int ATTR_SIMPLE_LOCATION_RULES = 5;
  public static final int ATTR_ADVANCED_LOCATION_RULES = 6;
  public static final int ATTR_SEQUENCE = 7;
  public static final int ATTR_CUSTOM = 8;
  public static final int ATTR_ALL = 9;
  public static final int ATTR_ALL_PLUS_SELECTED = 10;

  public static final String ATTR_CODES[] =
  {
    "enumerated-attrs",
    "selected-attrs",
    "selected-plus-enumerated-attrs",
    "attr-values",
    "current-attr-values",
    "simple-location-rules",
    "advanced-location-rules",
    "sequence",
    "custom",
    "all-attrs",
    "all-plus-selected-attrs"
  };

  /**
   * Some lines hold two labels, but the order still matches ATTR_CODES one to one; index 7 gives
   * "Sequence" and index 8 gives "Custom".
   */
  public static final String ATTR_LABELS[] =
  {
    "Enumerated Attributes", "Selected Attributes",
    "Selected+Enumerated Attributes",
    "Values of Selected Attribute",
    "Values of Current Attribute",
    "Simple Location Rules",
    "Advanced Location Rules",
    "Sequence", "Custom",
    "All Attributes",
    "All+Selected Attributes"
  };

  /**
   * EXPR_* codes index three arrays: codes, labels and short forms. EXPR_DOC_FIELD (4) gives
   * "doc-field", "Document Field" and "DocField".
   */
  public static final int EXPR_FORMULA = 0;
  public static final int EXPR_ATTR = 1;
  public static final int EXPR_LOCATION_PATHS = 2;
  public static final int EXPR_ELEMENT_VALUE = 3;
  public static final int EXPR_DOC_FIELD = 4;

  public static final String EXPR_CODES[] =
  {"formula", "attr", "location-paths", "element-value", "doc-field"};

  public static final String EXPR_LABELS[] =
  {
    "Formula", "Element Attribute", "Location Paths",
    "Element Value", "Document Field"
  };

  public static final String EXPR_SHORT[] =
  {
    "Formula", "Attr", "LPath", "element value", "DocField"
  };

  /**
   * PASS_* codes index PASS_CODES; PASS_INIT_NEW_MODEL (1) gives "init-new-model".
   */
  public static final int PASS_CURRENT_MODEL = 0;
  public static final int PASS_INIT_NEW_MODEL = 1;
  public static final String PASS_CODES[] =
  {"pass-current-model", "init-new-model"};

  /**
   * SORT_* codes 0 to 7 index SORT_CODES and SORT_LABELS, which both have eight entries.
   */
  public static final int SORT_NONE = 0;
  public static final int SORT_REVERSED = 1;
  public static final int SORT_BY_ATTR = 2;
  public static final int SORT_BY_LPATH = 3;
  public static final int SORT_BY_EXPR = 4;
  public static final int SORT_BY_NAME = 5;
  public static final int SORT_BY_VALUE = 6;
  public static final int SORT_BY_COMPOUND_KEY = 7;

  public static final String SORT_CODES[] =
  {
    "none",
    "reversed",
    "by-attr",
    "by-lpath",
    "by-expr",
    "by-name",
    "by-value",
    "by-compound-key"
  };

  /**
   * Three labels contain a %1% placeholder. These are filled by position through a formatter such
   * as StringUtil.format, which Size.toString uses with %1% and %2%.
   */
  public static final String SORT_LABELS[] =
  {
    "none  (original order)",
    "reverse original order",
    "by %1%attribute",
    "by location path",
    "by key expression",
    "by %1%name",
    "by %1%value",
    "by compound key"
  };

  /**
   * DIR_* codes index DIR_NAMES, and the SCOPE_* codes below index SCOPE_NAMES in the same way.
   */
  public static final int DIR_ASCENDING = 0;
  public static final int DIR_DESCENDING = 1;
  public static final String DIR_NAMES[] =
  {"ascending", "descending"};

  public static final int SCOPE_DOCUMENT = 0;
  public static final int SCOPE_INCLUDED = 1;
  public static final String SCOPE_NAMES[] =
  {"document", "included"};

  /**
   * TMPL_CODES holds each TMPL_* value at its own index, so TMPL_CODES[k], TMPL_CLASSES[k] and
   * TMPL_TITLES[k] all describe the same template kind.
   */
  public static final int TMPL_DOCUMENT = 0;
  public static final int TMPL_FRAMESET = 1;
  public static final int TMPL_PROCEDURE = 2;

  public static final int TMPL_CODES[] =
  {TMPL_DOCUMENT, TMPL_FRAMESET, TMPL_PROCEDURE};
  /**
   * These are simple class names as plain strings, with no package prefix.
   */
  public static final String TMPL_CLASSES[] =
  {
    "DocumentTemplate", "FramesetTemplate",
    "ProcedureTemplate"
  };
  public static final String TMPL_TITLES[] =
  {
    "Document Template", "Frameset Template",
    "Procedure Template"
  };

  /**
   * TYPE_CODES is parallel to TYPE_NAMES by position and has nine entries. The last entry, "int",
   * reuses code 4 like "integer", so names map to codes many to one. The first position holding 4
   * is index 4, "integer".
   */
  public static final int TYPE_CODES[] =
  {0, 1, 2, 3, 4, 5, 6, 7, 4};
  public static final String TYPE_NAMES[] =
  {
    "void", "boolean", "string", "number",
    "integer",
    "enum",
    "text",
    "Object",
    "int"
  };

  /**
   * GROUP_STATE_VALUES and GROUP_STATE_NAMES pair 0 with "expanded" and 1 with "collapsed";
   * PARAM_GROUP_DEFAULT in PARAM_SPECS passes both arrays.
   */
  public static final int GROUP_STATE_VALUES[] = {0, 1};
  public static final String GROUP_STATE_NAMES[] = {"expanded", "collapsed"};

  /**
   * The ids passed to the ParamOption entries in PARAM_SPECS come from this block.
   */
  public static final int PARAM_NAME_ID = 0x00000001;
  public static final int PARAM_TITLE_ID = 0x00000100;
  public static final int PARAM_TITLE_BOLD = 0x00000111;
  public static final int PARAM_TITLE_ITALIC = 0x00000112;
  public static final int PARAM_DESCRIPTION = 0x00000002;
  public static final int PARAM_EXTRA = 0x00000003;
  public static final int PARAM_GROUPING = 0x00000200;

  public static final int PARAM_GROUP_DEFAULT = 0x00000201;
  public static final int PARAM_TYPE = 0x00000300;
  public static final int PARAM_TRIM_SPACES = 0x00000301;
  public static final int PARAM_COLLAPSE_SPACES = 0x00000302;

  public static final int PARAM_NO_EMPTY_STRING = 0x00000303;
  public static final int PARAM_ENUM_VALUES = 0x00000304;
  public static final int PARAM_ENUM_DISPLAY_VALUES = 0x00000305;
  public static final int PARAM_LIST = 0x00000400;
  public static final int PARAM_LIST_SEPARATORS = 0x00000401;
  public static final int PARAM_LIST_RECOGNIZE_ESCAPES = 0x00000402;

  public static final int PARAM_LIST_NO_EMPTY = 0x00000403;

  public static final int PARAM_DEFAULT_VALUE = 0x00000510;
  public static final int PARAM_DEFAULT_EXTRA = 0x00000511;
  public static final int PARAM_DEFAULT_EXPR = 0x00000520;

  public static final int PARAM_AUTO_PASSED = 0x00000004;
  public static final int PARAM_HIDDEN = 0x00000005;

  /**
   * Holds one ParamOption per parameter setting, each created with a PARAM_* id and a key string.
   * The entries for PARAM_GROUP_DEFAULT and PARAM_TYPE pass parallel code and name arrays, so
   * those arrays must keep equal lengths. The separators default "\\n;" is a Java literal for a
   * backslash, the letter n and a semicolon, not a newline character. The PARAM_DEFAULT_VALUE
   * entry supplies six key strings in one OptionFlag.
   */
  public static final ParamOption PARAM_SPECS[] =
  {
    new ParamOption(
      PARAM_NAME_ID, "param.name", 1, 106,
      Option.FLAG_REQUIRED),

    new ParamOption(
      PARAM_TITLE_ID, "param.title", 1, 106,
      new OptionFlag[]
      {
        Option.FLAG_REQUIRED,
        Option.SELECT_FIRST,
        new OptionFlag(7, "param.displayName")
      }),

    new ParamOption(
      PARAM_TITLE_BOLD, "param.title.style.bold", 5,
      Option.FLAG_REQUIRED),

    new ParamOption(
      PARAM_TITLE_ITALIC, "param.title.style.italic", 5,
      Option.FLAG_REQUIRED),

    new ParamOption(
      PARAM_DESCRIPTION, "param.description", 2,
      Option.FLAG_REQUIRED),

    new ParamOption(
      PARAM_GROUPING, "param.grouping", 5,
      Option.FLAG_REQUIRED,
      Option.SELECT_SECOND),

    new ParamOption(
      PARAM_GROUP_DEFAULT, "param.grouping.defaultState",
      GROUP_STATE_VALUES, GROUP_STATE_NAMES,
      Option.FLAG_REQUIRED),

    new ParamOption(
      PARAM_TYPE, "param.type", TYPE_CODES, TYPE_NAMES,
      Option.FLAG_REQUIRED,
      Option.SELECT_FIRST),

    new ParamOption(
      PARAM_TRIM_SPACES, "param.type.trimSpaces", 5,
      Option.FLAG_REQUIRED,
      new OptionFlag(6, "param.trimSpaces")),

    new ParamOption(
      PARAM_COLLAPSE_SPACES, "param.type.collapseSpaces",
      5, Option.FLAG_REQUIRED,
      new OptionFlag(6, "param.collapseSpaces")),

    new ParamOption(
      PARAM_NO_EMPTY_STRING, "param.type.noEmptyString",
      5, Option.FLAG_REQUIRED,
      new OptionFlag(6, "param.noEmptyString")),

    new ParamOption(
      PARAM_ENUM_VALUES, "param.type.enum.values", 1, true,
      new OptionFlag[]
      {
        new OptionFlag(
          671776),
        new OptionFlag(6, "param.enum.values")
      }),

    new ParamOption(
      PARAM_ENUM_DISPLAY_VALUES, "param.type.enum.displayValues",
      1, true,
      new OptionFlag[]
      {
        new OptionFlag(
          524320),
        new OptionFlag(6, "param.enum.displayValues")
      }),

    new ParamOption(
      PARAM_LIST, "param.list", 5,
      Option.FLAG_REQUIRED, Option.SELECT_FIRST),

    new ParamOption(
      PARAM_LIST_SEPARATORS, "param.list.separators",
      1,
      new OptionFlag[]
      {
        new OptionFlag(
          131104),
        new OptionFlag(2, "\\n;")
      }),

    new ParamOption(
      PARAM_LIST_RECOGNIZE_ESCAPES,
      "param.list.recognizeEscapes",
      5,
      Option.FLAG_REQUIRED),
    new ParamOption(
      PARAM_LIST_NO_EMPTY, "param.list.noEmptyList",
      5, Option.FLAG_REQUIRED),

    new ParamOption(
      PARAM_DEFAULT_VALUE, "param.default.value", 0,
      new OptionFlag[]
      {
        Option.FLAG_REQUIRED,
        Option.SELECT_FIRST,
        new OptionFlag(7,
          new String[]
          {
            "param.boolean.default", "param.string.default",
            "param.number.default", "param.int.default",
            "param.enum.default", "param.text.default"
          })
      }),
    new ParamOption(
      PARAM_DEFAULT_EXPR, "param.default.expr", 1,
      104, Option.FLAG_REQUIRED,
      new OptionFlag(7, "param.defaultExpr")),

    new ParamOption(
      PARAM_AUTO_PASSED, "param.autoPassed", 5,
      Option.DEFAULT_TRUE,
      Option.FLAG_REQUIRED),
    new ParamOption(
      PARAM_HIDDEN, "param.hidden", 5,
      Option.FLAG_REQUIRED)
  };

  /**
   * SOURCE_* codes index SOURCE_NAMES; SOURCE_URL (1) gives "URL".
   */
  public static final int SOURCE_DOC = 0;
  public static final int SOURCE_URL = 1;
  public static final String SOURCE_NAMES[] =
  {"DOC", "URL"};

  /**
   * REL_* codes index REL_CODES and REL_SYMBOLS together.
   */
  public static final int REL_SUBE = 0;
  public static final int REL_EQUIV = 1;
  public static final int REL_SUPE = 2;
  public static final String REL_CODES[] =
  {"sube", "equiv", "supe"};

  /**
   * The escapes are the Unicode symbols subset-of-or-equal, identical-to and superset-of-or-equal,
   * in the same order as "sube", "equiv" and "supe".
   */
  public static final String REL_SYMBOLS[] =
  {"\u2286", "\u2261", "\u2287"};

  /**
   * FIELD_CODES holds each FIELD_* value at its own index, and FIELD_KEYS and FIELD_LABELS follow
   * the same order. FIELD_TOC (3) gives "toc" and "Table of Contents".
   */
  public static final int FIELD_PAGE = 0;
  public static final int FIELD_NUM_PAGES = 1;
  public static final int FIELD_PAGE_HTARGET = 2;
  public static final int FIELD_TOC = 3;

  public static final int FIELD_CODES[] =
  {
    FIELD_PAGE,
    FIELD_NUM_PAGES,
    FIELD_PAGE_HTARGET,
    FIELD_TOC
  };

  public static final String FIELD_KEYS[] =
  {"page", "num-pages", "page-htarget", "toc"};
  public static final String FIELD_LABELS[] =
  {
    "Page Number",
    "Number of Pages",
    "Page of Hyperlink Target",
    "Table of Contents"
  };

  public static final String ENABLING_CONDITION_LABEL =
    "at Enabling Condition";

  /**
   * %1% takes the parameter name and %2% takes the class name, filled by position.
   */
  public static final String PARAM_NOT_INSTANCE_MESSAGE =
    "The value of template parameter '%1%' is not an instance of '%2%' class";
}
