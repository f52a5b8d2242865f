package com.syrenix.generator.stock.gom;

import com.syrenix.api.flexquery.QueryDescriptor;
import com.syrenix.api.flexquery.QueryTypes;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMStockSection;

/**
 * Names and result types of the variables and keys available to queries. Fields of an interface
 * are implicitly public, static and final.
 */
public interface GomQueryNames extends QueryTypes
{
  /**
   * Short variable names are matched exactly as written, so renaming any of these changes what
   * queries can refer to.
   */
  QueryDescriptor aliasVar = new QueryDescriptor("a", OBJECT_ARRAY_TYPE);
  QueryDescriptor variableVar = new QueryDescriptor("v", VECTOR_TYPE);
  QueryDescriptor elementVar = new QueryDescriptor("e", ENUMERATION_TYPE);
  QueryDescriptor objectVar = new QueryDescriptor("obj", OBJECT_TYPE);
  
  QueryDescriptor nameKey = new QueryDescriptor("name", STRING_TYPE);
  QueryDescriptor valueKey = new QueryDescriptor("value", OBJECT_TYPE);
  QueryDescriptor indexKey = new QueryDescriptor("index", INTEGER_TYPE);
  QueryDescriptor includedKey = new QueryDescriptor("included", BOOLEAN_TYPE);

  /**
   * Element and attribute keys are typed by the API classes rather than by generic object types.
   */
  QueryDescriptor elementKey = new QueryDescriptor("element", GOMElement.CLASS);
  /**
   * The name "elements" is declared with three types: array, vector and enumeration. Use the
   * descriptor whose type matches the value being supplied.
   */
  QueryDescriptor elementsKey = new QueryDescriptor("elements",
      OBJECT_ARRAY_TYPE);
  QueryDescriptor elementsListKey = new QueryDescriptor("elements",
      VECTOR_TYPE);
  QueryDescriptor elementsEnumKey = new QueryDescriptor("elements",
      ENUMERATION_TYPE);
  QueryDescriptor elementEnumKey = new QueryDescriptor("elementEnum",
      ENUMERATION_TYPE);
  QueryDescriptor sourceElementsKey = new QueryDescriptor("sourceElements",
      ENUMERATION_TYPE);
  QueryDescriptor elementIdKey = new QueryDescriptor("elementId", OBJECT_TYPE);
  QueryDescriptor elementIdsKey = new QueryDescriptor("elementIds",
      OBJECT_ARRAY_TYPE);
  QueryDescriptor elementTypeNamesKey = new QueryDescriptor("elementTypeNames",
      STRING_TYPE);
  QueryDescriptor elementTypeSpecKey = new QueryDescriptor("elementTypeSpec",
      STRING_TYPE);

  QueryDescriptor attrNameKey = new QueryDescriptor("attrName", STRING_TYPE);
  QueryDescriptor linkAttrNameKey = new QueryDescriptor("linkAttrName",
      STRING_TYPE);
  QueryDescriptor attrKey = new QueryDescriptor("attr", GOMAttribute.CLASS);
  QueryDescriptor attributesKey = new QueryDescriptor("attributes",
      OBJECT_ARRAY_TYPE);

  /**
   * The name "filterQuery" is declared twice, once as a boolean query and once as a general query.
   */
  QueryDescriptor filterQueryKey = new QueryDescriptor("filterQuery",
      BOOLEAN_QUERY_TYPE);
  QueryDescriptor filterQueryListKey = new QueryDescriptor("filterQuery",
      FLEX_QUERY_TYPE);
  QueryDescriptor filterExprKey = new QueryDescriptor("filterExpr", STRING_TYPE);
  QueryDescriptor prefCondQueryKey = new QueryDescriptor("prefCondQuery",
      BOOLEAN_QUERY_TYPE);
  QueryDescriptor elementsQueryKey = new QueryDescriptor("elementsQuery",
      FLEX_QUERY_TYPE);
  QueryDescriptor keysQueryKey = new QueryDescriptor("keysQuery",
      FLEX_QUERY_TYPE);
  QueryDescriptor keysExprKey = new QueryDescriptor("keysExpr", STRING_TYPE);
  QueryDescriptor uniqueKeyQueryKey = new QueryDescriptor("uniqueKeyQuery",
      FLEX_QUERY_TYPE);
  QueryDescriptor lpathKey = new QueryDescriptor("lpath", STRING_TYPE);
  QueryDescriptor locationRulesKey = new QueryDescriptor("locationRules",
      OBJECT_ARRAY_TYPE);
  
  QueryDescriptor paramKey = new QueryDescriptor("param", OBJECT_TYPE);
  QueryDescriptor paramsKey = new QueryDescriptor("params", OBJECT_ARRAY_TYPE);
  QueryDescriptor paramNameKey = new QueryDescriptor("paramName", STRING_TYPE);
  QueryDescriptor classNameKey = new QueryDescriptor("className", STRING_TYPE);
  QueryDescriptor stockSectionNameKey = new QueryDescriptor("stockSectionName",
      STRING_TYPE);
  
  QueryDescriptor namePrefixKey = new QueryDescriptor("namePrefix", STRING_TYPE);
  
  QueryDescriptor elementMapIdKey = new QueryDescriptor("elementMapId",
      OBJECT_TYPE);
  QueryDescriptor keyKey = new QueryDescriptor("key", OBJECT_TYPE);
  QueryDescriptor keysKey = new QueryDescriptor("keys", OBJECT_ARRAY_TYPE);
  QueryDescriptor scopeKey = new QueryDescriptor("scope", GOMContext.CLASS);
  /**
   * The name "scope" is declared for both a context and a stock section. The two descriptors
   * differ only in type.
   */
  QueryDescriptor stockScopeKey = new QueryDescriptor("scope",
      GOMStockSection.CLASS);
  QueryDescriptor targetKeyKey = new QueryDescriptor("targetKey", OBJECT_TYPE);
  QueryDescriptor targetKeysKey = new QueryDescriptor("targetKeys",
      OBJECT_ARRAY_TYPE);
  /**
   * The name "targetKeys" is declared both as an object array and as an argument list.
   */
  QueryDescriptor targetKeysSpecKey = new QueryDescriptor("targetKeys",
      ARGUMENT_LIST_TYPE);
  QueryDescriptor keyMatchingKey = new QueryDescriptor("keyMatching",
      STRING_TYPE);
  QueryDescriptor strictKey = new QueryDescriptor("strict", BOOLEAN_TYPE);
  QueryDescriptor requiredKeyCountKey = new QueryDescriptor("requiredKeyCount",
      INTEGER_TYPE);
}
