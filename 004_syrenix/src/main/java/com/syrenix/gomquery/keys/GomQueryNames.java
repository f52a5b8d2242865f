/*
 * Collects the ArgSpec constants that the query functions in this package pass to QueryFactory
 * when they register. Each pairs a parameter name with either one of the class constants inherited
 * from QueryConstants or a GOM type's CLASS field. Registration code, such as the hyper target
 * functions, builds its parameter rows from these specs, for example TARGET_KEYS_KEY,
 * KEY_MATCHING_KEY and REQUIRED_KEY_COUNT_KEY. One constant is therefore shared by every function
 * that accepts that parameter.
 */
package com.syrenix.gomquery.keys;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMStockSection;

//====================== extended param names

public interface GomQueryNames extends QueryConstants {

  /**
   * Several parameter names recur with different classes: "elements" appears three times, and
   * "filterQuery", "scope" and "targetKeys" twice each, so only the name and class together tell
   * these specs apart. TARGET_KEYS_KEY and TARGET_KEYS_LIST_KEY share the name "targetKeys" but
   * are registered by different functions. Renaming or retyping a constant here changes the
   * signature of every function registered with it.
   */
  final static ArgSpec
    ARRAY_A_KEY = new ArgSpec("a", OBJECT_ARRAY_CLASS),
    VALUE_SHORT_KEY = new ArgSpec("v", VECTOR_CLASS),
    ELEMENT_SHORT_KEY = new ArgSpec("e", ENUMERATION_CLASS),
    OBJ_KEY = new ArgSpec("obj", OBJECT_CLASS),
    NAME_KEY = new ArgSpec("name", STRING_CLASS),
    VALUE_KEY = new ArgSpec("value", OBJECT_CLASS),
    INDEX_KEY = new ArgSpec("index", INTEGER_CLASS),
    INCLUDED_KEY = new ArgSpec("included", BOOLEAN_CLASS),
    ELEMENT_KEY2 = new ArgSpec("element", GOMElement.CLASS),
    ELEMENTS_KEY = new ArgSpec("elements", OBJECT_ARRAY_CLASS),
    ELEMENTS_NAME_KEY = new ArgSpec("elements", VECTOR_CLASS),
    ELEMENTS_OBJ_KEY= new ArgSpec("elements", ENUMERATION_CLASS),
    ELEMENT_ENUM_KEY = new ArgSpec("elementEnum", ENUMERATION_CLASS),
    SOURCE_ELEMENTS_KEY = new ArgSpec("sourceElements", ENUMERATION_CLASS),
    ELEMENT_ID_KEY = new ArgSpec("elementId", OBJECT_CLASS),
    ELEMENT_IDS_KEY = new ArgSpec("elementIds", OBJECT_ARRAY_CLASS),
    ELEMENT_TYPE_NAMES_KEY = new ArgSpec("elementTypeNames", STRING_CLASS),
    ELEMENT_TYPE_SPEC_KEY = new ArgSpec("elementTypeSpec", STRING_CLASS),
    ATTR_NAME_KEY = new ArgSpec("attrName", STRING_CLASS),
    LINK_ATTR_NAME_KEY = new ArgSpec("linkAttrName", STRING_CLASS),
    ATTR_KEY = new ArgSpec("attr", GOMAttribute.CLASS),
    ATTRIBUTES_KEY = new ArgSpec("attributes", OBJECT_ARRAY_CLASS),
    FILTER_QUERY_KEY = new ArgSpec("filterQuery", BOOLEAN_QUERY_CLASS),
    FILTER_QUERY_INT_KEY = new ArgSpec("filterQuery", FLEX_QUERY_CLASS),
    FILTER_EXPR_KEY = new ArgSpec("filterExpr", STRING_CLASS),
    PREF_COND_QUERY_KEY = new ArgSpec("prefCondQuery", BOOLEAN_QUERY_CLASS),
    ELEMENTS_QUERY_KEY = new ArgSpec("elementsQuery", FLEX_QUERY_CLASS),
    KEYS_QUERY_KEY = new ArgSpec("keysQuery", FLEX_QUERY_CLASS),
    KEYS_EXPR_KEY = new ArgSpec("keysExpr", STRING_CLASS),
    UNIQUE_KEY_QUERY_KEY = new ArgSpec("uniqueKeyQuery", FLEX_QUERY_CLASS),
    LPATH_KEY = new ArgSpec("lpath", STRING_CLASS),
    LOCATION_RULES_KEY = new ArgSpec("locationRules", OBJECT_ARRAY_CLASS),
    PARAM_KEY = new ArgSpec("param", OBJECT_CLASS),
    PARAMS_KEY = new ArgSpec("params", OBJECT_ARRAY_CLASS),
    PARAM_NAME_KEY = new ArgSpec("paramName", STRING_CLASS),
    CLASS_NAME_KEY = new ArgSpec("className", STRING_CLASS),
    STOCK_SECTION_NAME_KEY = new ArgSpec("stockSectionName", STRING_CLASS),
    NAME_PREFIX_KEY = new ArgSpec("namePrefix", STRING_CLASS),
    ELEMENT_MAP_ID_KEY = new ArgSpec("elementMapId", OBJECT_CLASS),
    KEY_KEY = new ArgSpec("key", OBJECT_CLASS),
    KEYS_KEY = new ArgSpec("keys", OBJECT_ARRAY_CLASS),
    SCOPE_CONTEXT_KEY = new ArgSpec("scope", GOMContext.CLASS),
    SCOPE_STOCK_SECTION_KEY = new ArgSpec("scope", GOMStockSection.CLASS),
    TARGET_KEY = new ArgSpec("targetKey", OBJECT_CLASS),
    TARGET_KEYS_KEY = new ArgSpec("targetKeys", OBJECT_ARRAY_CLASS),
    TARGET_KEYS_LIST_KEY = new ArgSpec("targetKeys", ARGUMENT_LIST_CLASS),
    KEY_MATCHING_KEY = new ArgSpec("keyMatching", STRING_CLASS),
    STRICT_KEY = new ArgSpec("strict", BOOLEAN_CLASS),
    REQUIRED_KEY_COUNT_KEY = new ArgSpec("requiredKeyCount", INTEGER_CLASS)
    ;

}
