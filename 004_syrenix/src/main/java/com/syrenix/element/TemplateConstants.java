/*
 * Shared constants for template elements: numeric codes paired with string tables indexed by those
 * codes, plus parameter ids with their table of value handlers. Most groups follow one pattern, in
 * which constant N names position N of a keyword array used in template files and of a label array
 * used for display. AttributeSelector, for example, reads its scope with SCOPE_CODES and writes it
 * back with the same table. Because the tables are matched by position, adding a code means adding
 * an entry at the same index in every array of its group.
 */
package com.syrenix.element;

import com.syrenix.option.settings.Attribute;
import com.syrenix.option.settings.Option;

/**
 * Constants commonly used in different GOM elements.
 */
public interface TemplateConstants
{

  // Template file extensions
  String TEMPLATE_FILE_EXT        = "tpl";
  /**
   * The same extension with the leading dot, for building or matching file names.
   */
  String TEMPLATE_FILE_EXT_DOTTED = ".tpl";

  String UNTITLED_NAME = "Untitled";

  /**
   * ITALIC_STYLE_ID, ITALIC_LABEL_ID and PARAM_TITLE_ITALIC_ID all hold 0x112, and TITLE_STYLE_ID
   * equals PARAM_TITLE_ID, so code switching on these values cannot tell them apart.
   */
  int ITALIC_STYLE_ID = 0x112;
  int TITLE_STYLE_ID  = 0x100;
  int HEADER_STYLE_ID = 0x10a;
  int FOOTER_STYLE_ID = 0x10e;

  int BOLD_LABEL_ID   = 0x110;
  int ITALIC_LABEL_ID = 0x112;

  // Types of template parameters
  int TYPE_VOID        = 0;
  int TYPE_BOOLEAN     = 1;
  int TYPE_STRING      = 2;
  int TYPE_NUMBER      = 3;
  int TYPE_INTEGER     = 4;
  int TYPE_ENUM        = 5;
  int TYPE_TEXT        = 6;
  int TYPE_OBJECT      = 7;
  int TYPE_GOM_ELEMENT = 8;
  int TYPE_INT         = 9;

  // Execution modes of parameters
  int EXEC_NONE          = 0;
  int EXEC_WHEN_EXECUTED = 1;
  int EXEC_WHEN_OUTPUT   = 2;
  /**
   * Indexed by the EXEC_ values, so EXEC_WHEN_OUTPUT 2 reads as "when-output".
   */
  String[] EXEC_MODES = {"none", "when-executed", "when-output"};

  int NO_VALUE  = 0;
  int YES_VALUE = 1;

  // Image kinds
  int IMAGE_FILE          = 0;
  int IMAGE_URL           = 1;
  int IMAGE_RES           = 2;
  int IMAGE_DYNAMIC       = 3;
  int IMAGE_ELEMENT       = 4;
  int IMAGE_SMALL_ICON    = 5;
  int IMAGE_BIG_ICON      = 6;

  /**
   * Seven keywords, for IMAGE_FILE 0 through IMAGE_BIG_ICON 6; IMAGE_KIND_LABELS follows the same
   * order.
   */
  String[] IMAGE_KIND_NAMES =
  {
    "file-image", "url-image", "res-image", "dynamic-image", "element-image",
    "element-small-icon", "element-big-icon"
  };

  String[] IMAGE_KIND_LABELS =
  {
    "File Image", "URL Image", "Resource Image", "Dynamic Image",
    "Element Image", "Element Small Icon", "Element Big Icon"
  };

  // Orientations
  int ORIENT_COLUMNS = 0;
  int ORIENT_ROWS    = 1;
  /**
   * Indexed by ORIENT_COLUMNS 0 and ORIENT_ROWS 1.
   */
  String[] ORIENT_NAMES = {"columns", "rows"};

  // Scopes of AttributeSelector object
  int SCOPE_ENUMERATED          = 0;
  int SCOPE_SELECTED            = 1;
  int SCOPE_SELECTED_ENUMERATED = 2;
  int SCOPE_ATTR_VALUES         = 3;
  int SCOPE_CURRENT_VALUES      = 4;
  int SCOPE_SIMPLE_RULES        = 5;
  int SCOPE_ADVANCED_RULES      = 6;
  int SCOPE_SEQUENCE            = 7;
  int SCOPE_CUSTOM              = 8;
  int SCOPE_ALL                 = 9;
  int SCOPE_ALL_SELECTED        = 10;
  /**
   * Eleven keywords, one per SCOPE_ value from 0 to 10. When reading, AttributeSelector folds
   * "all-attrs" (9) into SCOPE_ENUMERATED and "all-plus-selected-attrs" (10) into
   * SCOPE_SELECTED_ENUMERATED.
   */
  String[] SCOPE_CODES =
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
   * Display names in the same order as SCOPE_CODES, so SCOPE_LABELS[SCOPE_ATTR_VALUES] is "Values
   * of Selected Attribute".
   */
  String[] SCOPE_LABELS =
  {
    "Enumerated Attributes",
    "Selected Attributes",
    "Selected+Enumerated Attributes",
    "Values of Selected Attribute",
    "Values of Current Attribute",
    "Simple Location Rules",
    "Advanced Location Rules",
    "Sequence",
    "Custom",
    "All Attributes",
    "All+Selected Attributes"
  };

  // Source of data to compute values of template parameter
  int SOURCE_FORMULA         = 0;
  int SOURCE_ATTR            = 1;
  int SOURCE_LPATH           = 2;
  int SOURCE_ELEMENT_VALUE   = 3;
  int SOURCE_DOC_FIELD       = 4;

  /**
   * SOURCE_CODES, SOURCE_LABELS and SOURCE_SHORT_LABELS each have five entries, one per SOURCE_
   * value.
   */
  String[] SOURCE_CODES =
  {
    "formula",
    "attr",
    "location-paths",
    "element-value",
    "doc-field"
  };

  String[] SOURCE_LABELS =
  {
    "Formula", "Element Attribute", "Location Paths", "Element Value", "Document Field"
  };

  String[] SOURCE_SHORT_LABELS =
  {
    "Formula", "Attr", "LPath", "element value", "DocField"
  };

  // Model mode to compute source data of control elements
  int MODEL_PASS_CURRENT = 0;
  int MODEL_INIT_NEW     = 1;
  /**
   * Indexed by MODEL_PASS_CURRENT 0 and MODEL_INIT_NEW 1.
   */
  String[] MODEL_MODES =
  {
    "pass-current-model", "init-new-model"
  };

  /**
   * Keywords of OUTPUT_TYPE in the template file, indexed by the output type of a template call:
   * 0 writes a separate document, 1 goes into the calling document. They are the names the
   * generator gives these output types (its "type" property).
   */
  String[] OUTPUT_TYPES =
  {
    "document", "included"
  };

  /**
   * Names of the output types, indexed by output type as OUTPUT_TYPES is.
   */
  String[] typeNames = OUTPUT_TYPES;

  /**
   * Keywords of BREAK_PARENT_BLOCK, indexed by the break level of a section: 0 does not break
   * (and is not written), 1 breaks the parent block once the section has run, 2 only once the
   * section has produced output.
   */
  String[] BREAK_PARENT_BLOCK_NAMES =
  {
    "never", "always", "if-output"
  };

  // Sorting types of element collections
  int SORT_NONE        = 0;
  /**
   * Value 1 matches the "reversed" entry of SORT_CODES.
   */
  int SORT_by_reversed = 1;
  int SORT_BY_ATTR     = 2;
  int SORT_BY_LPATH    = 3;
  int SORT_BY_EXPR     = 4;
  int SORT_BY_NAME     = 5;
  int SORT_BY_VALUE    = 6;
  int SORT_BY_COMPOUND = 7;
  /**
   * Eight keywords, for SORT_NONE 0 through SORT_BY_COMPOUND 7. AttributeSelector writes its
   * sorting as separate boolean or expression properties rather than through this table.
   */
  String[] SORT_CODES =
  {
    "none", "reversed", "by-attr", "by-lpath", "by-expr", "by-name",
    "by-value", "by-compound-key"
  };

  /**
   * Some labels hold a %1% placeholder, as in "by %1%name", so the text must be formatted with one
   * argument before it is shown.
   */
  String[] SORT_LABELS =
  {
    "none  (original order)", "reverse original order", "by %1%attribute",
    "by location path", "by key expression", "by %1%name", "by %1%value",
    "by compound key"
  };

  // Sorting direction
  int SORT_ASC         = 0;
  int SORT_DESC        = 1;
  /**
   * Indexed by SORT_ASC 0 and SORT_DESC 1.
   */
  String[] SORT_DIRECTION_NAMES =
  {
    "ascending", "descending"
  };

  // Origin of Document field
  int ORIGIN_DOCUMENT = 0; // current document
  int ORIGIN_INCLUDED = 1; // included document
  /**
   * The same strings as OUTPUT_TYPES but a separate array, indexed by the ORIGIN_ values.
   */
  String[] ORIGIN_NAMES =
  {
    "document", "included"
  };

  // Template types
  int TEMPLATE_TYPE_DOCUMENT  = 0;
  int TEMPLATE_TYPE_FRAMESET  = 1;
  int TEMPLATE_TYPE_PROCEDURE = 2;
  /**
   * Each code equals its own index, so TEMPLATE_TYPE_NAMES[code] and TEMPLATE_TYPE_LABELS[code]
   * give a type's name and label.
   */
  int[] TEMPLATE_TYPE_CODES =
  {
    TEMPLATE_TYPE_DOCUMENT, TEMPLATE_TYPE_FRAMESET, TEMPLATE_TYPE_PROCEDURE
  };
  String[] TEMPLATE_TYPE_NAMES =
  {
    "DocumentTemplate", "FramesetTemplate", "ProcedureTemplate"
  };
  String[] TEMPLATE_TYPE_LABELS =
  {
    "Document Template", "Frameset Template", "Procedure Template"
  };

  // Template Parameter Types ("int" is an alias of "integer")
  int[] PARAM_TYPE_CODES =
  {
    TYPE_VOID, TYPE_BOOLEAN, TYPE_STRING, TYPE_NUMBER,
    TYPE_INTEGER,TYPE_ENUM, TYPE_TEXT, TYPE_OBJECT, TYPE_GOM_ELEMENT,
    TYPE_INTEGER
  };
  /**
   * Matched by index with PARAM_TYPE_CODES. Both have ten entries, and "int" at index 9 maps to
   * TYPE_INTEGER 4, not TYPE_INT.
   */
  String[] PARAM_TYPE_NAMES =
  {
    "void", "boolean", "string", "number", "integer",
    "enum", "text", "Object", "GOMElement", "int"
  };

  // Default states for grouped template parameters
  int[] DEFAULT_STATE_CODES  = {1, 0};
  /**
   * Listed beside DEFAULT_STATE_CODES, so code 1 stands with "collapsed" and code 0 with
   * "expanded", the reverse of their index order.
   */
  String[] DEFAULT_STATE_NAMES =
  {
    "collapsed", "expanded"
  };

  // Template Parameter IDs
  int PARAM_NAME_ID               = 1;
  /**
   * Related ids share their high byte: 0x1xx title, 0x2xx description, 0x3xx group, 0x4xx type and
   * enum values, 0x5xx list and 0x6xx default. The small values 1 to 7 stand alone.
   */
  int PARAM_TITLE_ID              = 0x100;
  int PARAM_TITLE_BOLD_ID         = 0x111;
  int PARAM_TITLE_ITALIC_ID       = 0x112;
  int PARAM_DESCRIPTION_ID        = 0x200;
  int PARAM_DESCRIPTION_URL_ID    = 0x201;
  int PARAM_ENABLING_ID           = 2;

  int PARAM_ENABLING_MODE_ID      = 3;
  int PARAM_GROUP_ID              = 0x300;
  int PARAM_GROUP_DEFAULT_ID      = 0x301;
  int PARAM_GROUP_ENABLING_ID     = 0x302;

  int PARAM_TYPE_ID               = 0x400;
  int PARAM_TYPE_TRIM_ID          = 0x401;
  int PARAM_TYPE_COLLAPSE_ID      = 0x402;
  int PARAM_TYPE_NO_EMPTY_ID      = 0x403;
  int PARAM_ENUM_VALUES_ID        = 0x411;
  int PARAM_ENUM_DISPLAY_ID       = 0x412;
  int PARAM_LIST_ID               = 0x500;
  int PARAM_LIST_SEPARATORS_ID    = 0x501;
  int PARAM_LIST_ESCAPES_ID       = 0x502;
  int PARAM_LIST_NO_EMPTY_ID      = 0x503;
  int PARAM_SUGGESTED_ID          = 4;

  int PARAM_DEFAULT_ID            = 0x600;
  int PARAM_DEFAULT_LIST_ID       = 0x601;
  int PARAM_DEFAULT_EXPR_ID       = 0x602;

  int PARAM_FIXED_ID              = 5;
  int PARAM_AUTO_PASSED_ID        = 6;
  int PARAM_HIDDEN_ID             = 7;

  /**
   * Each entry ties one PARAM_ id to a dotted property name, followed by constructor arguments for
   * that value. Several entries also pass further property names, such as "param.trimSpaces",
   * inside Attribute objects. PARAM_GROUP_DEFAULT_ID and PARAM_TYPE_ID pass a code array and a
   * name array from above.
   */
  ValueElement[] PARAM_HANDLERS =
  {
    new ValueElement(PARAM_NAME_ID, "param.name", 1, 106, new Attribute(131104)),

    new ValueElement(PARAM_TITLE_ID, "param.title", 1, 106,
      new Attribute[]
      {
        Option.INDEX_FIRST,
        new Attribute(98336),
        new Attribute(7, "param.displayName")
      }),

    new ValueElement(PARAM_TITLE_BOLD_ID, "param.title.style.bold", 5, Option.FLAG_HIDDEN),
    new ValueElement(PARAM_TITLE_ITALIC_ID, "param.title.style.italic", 5, Option.FLAG_HIDDEN),

    new ValueElement(PARAM_DESCRIPTION_ID, "param.description", 2, new Attribute(8421408)),

    new ValueElement(PARAM_DESCRIPTION_URL_ID, "param.description.url", 1,
      true,
      new Attribute[]{new Attribute(295200)}),

    new ValueElement(PARAM_ENABLING_ID, "param.enablingExpr", 1, 104, Option.FLAG_HIDDEN),

    // ParameterGroup
    new ValueElement(
      PARAM_GROUP_ID,
      "param.group",
      5,
      Option.FLAG_HIDDEN, Option.INDEX_FIRST,
      new Attribute(7, "param.grouping")
    ),

    new ValueElement(
      PARAM_GROUP_DEFAULT_ID,
      "param.group.defaultState",
      DEFAULT_STATE_CODES, DEFAULT_STATE_NAMES, Option.FLAG_HIDDEN,
      new Attribute(7, "param.grouping.defaultState")
    ),

    new ValueElement(PARAM_GROUP_ENABLING_ID, "param.group.enablingExpr", 1, 104, Option.FLAG_HIDDEN),

    new ValueElement(
      PARAM_TYPE_ID,
      "param.type",
      PARAM_TYPE_CODES, PARAM_TYPE_NAMES, Option.FLAG_HIDDEN, Option.INDEX_FIRST
    ),

    new ValueElement(
      PARAM_TYPE_TRIM_ID,
      "param.type.trimSpaces",
      5, Option.FLAG_HIDDEN,
      new Attribute(6, "param.trimSpaces")
    ),

    new ValueElement(
      PARAM_TYPE_COLLAPSE_ID,
      "param.type.collapseSpaces",
      5, Option.FLAG_HIDDEN,
      new Attribute(6, "param.collapseSpaces")
    ),

    new ValueElement(
      PARAM_TYPE_NO_EMPTY_ID,
      "param.type.noEmptyString",
      5, Option.FLAG_HIDDEN,
      new Attribute(6, "param.noEmptyString")
    ),

    new ValueElement(
      PARAM_ENUM_VALUES_ID,
      "param.type.enum.values",
      1,
      true,
      new Attribute[]
      {
        new Attribute(2392096),
        new Attribute(6, "param.enum.values")
      }
    ),

    new ValueElement(
      PARAM_ENUM_DISPLAY_ID,
      "param.type.enum.displayValues",
      1,
      true,
      new Attribute[]
      {
        new Attribute(2097184),
        new Attribute(6, "param.enum.displayValues")
      }
    ),

    // ParameterList
    new ValueElement(
      PARAM_LIST_ID,
      "param.list",
      5, Option.FLAG_HIDDEN, Option.INDEX_FIRST
    ),

    new ValueElement(
      PARAM_LIST_SEPARATORS_ID,
      "param.list.separators",
      1,
      new Attribute[]
      {
        new Attribute(262176),
        new Attribute(2, "\\n;")
      }
    ),

    new ValueElement(
      PARAM_LIST_ESCAPES_ID,
      "param.list.recognizeEscapes",
      5, Option.FLAG_HIDDEN
    ),

    new ValueElement(
      PARAM_LIST_NO_EMPTY_ID,
      "param.list.noEmptyList",
      5, Option.FLAG_HIDDEN
    ),

    new ValueElement(
      PARAM_SUGGESTED_ID,
      "param.suggestedValues",
      1, 106,
      true,
      new Attribute[]{new Attribute(3145760)}
    ),

    new ValueElement(
      PARAM_DEFAULT_ID,
      "param.defaultValue",
      1, 106,
      new Attribute[]
      {
        Option.FLAG_HIDDEN, Option.INDEX_FIRST,
        new Attribute(
          7,
          new String[]
          {
            "param.default.value",
            "param.boolean.default",
            "param.string.default",
            "param.number.default",
            "param.int.default",
            "param.enum.default",
            "param.text.default"
          }
        )
      }
    ),

    new ValueElement(
      PARAM_DEFAULT_EXPR_ID,
      "param.defaultValue.expr",
      1, 104,
      new Attribute[]
      {
        Option.FLAG_HIDDEN,
        new Attribute(7, new String[]{"param.default.expr", "param.defaultExpr"})
      }
    ),

    new ValueElement(
      PARAM_FIXED_ID,
      "param.fixed",
      5,
      Option.FLAG_HIDDEN
    ),

    new ValueElement(
      PARAM_AUTO_PASSED_ID,
      "param.autoPassed",
      5,
      Option.VALUE_TRUE,
      Option.FLAG_HIDDEN
    ),

    new ValueElement(
      PARAM_HIDDEN_ID,
      "param.hidden",
      5,
      Option.FLAG_HIDDEN
    )

  };

  // Link types
  int LINK_DOC                     = 0;
  int LINK_URL                     = 1;
  /**
   * Indexed by LINK_DOC 0 and LINK_URL 1.
   */
  String[] LINK_TYPE_NAMES = {"DOC", "URL"};

  // Set relations
  int RELATION_SUBSET              = 0;
  int RELATION_EQUIV               = 1;
  int RELATION_SUPERSET            = 2;
  /**
   * Indexed by RELATION_SUBSET 0, RELATION_EQUIV 1 and RELATION_SUPERSET 2.
   */
  String[] RELATION_NAMES =
  {
    "sube", "equiv", "supe"
  };

  /**
   * Symbols for subset-or-equal, identical-to and superset-or-equal, in RELATION_ order, matching
   * RELATION_NAMES.
   */
  String[] RELATION_SYMBOLS = {"\u2286", "\u2261", "\u2287"};

  // Field codes
  int FIELD_PAGE                   = 0;
  int FIELD_NUM_PAGES              = 1;
  int FIELD_PAGE_HTARGET           = 2;
  int FIELD_TOC                    = 3;
  /**
   * Each code equals its index into FIELD_NAMES and FIELD_LABELS.
   */
  int[] FIELD_CODES =
  {
    FIELD_PAGE, FIELD_NUM_PAGES, FIELD_PAGE_HTARGET, FIELD_TOC
  };
  String[] FIELD_NAMES = {"page", "num-pages", "page-htarget", "toc"};
  String[] FIELD_LABELS =
  {
    "Page Number", "Number of Pages", "Page of Hyperlink Target",
    "Table of Contents"
  };

  String ENABLING_CONDITION_LABEL = "at Enabling Condition";

  /**
   * Takes two placeholders, %1% for the parameter name and %2% for the expected class.
   */
  String TYPE_MISMATCH_MESSAGE = "The value of template parameter '%1%' is not an instance of '%2%' class";
}
