/*
 * Shared table of named, typed argument specifications for stock GOM queries, each pairing an
 * argument name with the class its value must have. Fields of an interface are implicitly public,
 * static and final. Extending QueryConstants lets the class constants be used unqualified.
 */
package com.syrenix.generator.stock.gom;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryConstants;
import com.syrenix.api.generator.GOMAttribute;
import com.syrenix.api.generator.GOMContext;
import com.syrenix.api.generator.GOMElement;
import com.syrenix.api.generator.GOMStockSection;

public interface GomQueryNames extends QueryConstants
{
  ArgSpec aliasVar = new ArgSpec("a", OBJECT_ARRAY_CLASS);
  ArgSpec variableVar = new ArgSpec("v", VECTOR_CLASS);
  ArgSpec elementVar = new ArgSpec("e", ENUMERATION_CLASS);
  ArgSpec objectVar = new ArgSpec("obj", OBJECT_CLASS);
  
  ArgSpec nameKey = new ArgSpec("name", STRING_CLASS);
  ArgSpec valueKey = new ArgSpec("value", OBJECT_CLASS);
  ArgSpec indexKey = new ArgSpec("index", INTEGER_CLASS);
  ArgSpec includedKey = new ArgSpec("included", BOOLEAN_CLASS);

  ArgSpec elementKey = new ArgSpec("element", GOMElement.CLASS);
  /**
   * Three specs share the name "elements" but differ in type (array, vector, enumeration), so
   * choosing a spec fixes which value type a query takes under that name.
   */
  ArgSpec elementsKey = new ArgSpec("elements",
      OBJECT_ARRAY_CLASS);
  ArgSpec elementsListKey = new ArgSpec("elements",
      VECTOR_CLASS);
  ArgSpec elementsEnumKey = new ArgSpec("elements",
      ENUMERATION_CLASS);
  ArgSpec elementEnumKey = new ArgSpec("elementEnum",
      ENUMERATION_CLASS);
  ArgSpec sourceElementsKey = new ArgSpec("sourceElements",
      ENUMERATION_CLASS);
  /**
   * Identifier values are typed as plain Object or Object arrays rather than a narrower key class.
   */
  ArgSpec elementIdKey = new ArgSpec("elementId", OBJECT_CLASS);
  ArgSpec elementIdsKey = new ArgSpec("elementIds",
      OBJECT_ARRAY_CLASS);
  /**
   * Type names and type specs are passed as strings, not classes.
   */
  ArgSpec elementTypeNamesKey = new ArgSpec("elementTypeNames",
      STRING_CLASS);
  ArgSpec elementTypeSpecKey = new ArgSpec("elementTypeSpec",
      STRING_CLASS);

  ArgSpec attrNameKey = new ArgSpec("attrName", STRING_CLASS);
  ArgSpec linkAttrNameKey = new ArgSpec("linkAttrName",
      STRING_CLASS);
  ArgSpec attrKey = new ArgSpec("attr", GOMAttribute.CLASS);
  ArgSpec attributesKey = new ArgSpec("attributes",
      OBJECT_ARRAY_CLASS);

  /**
   * filterQuery likewise has a boolean-query form and a general flex-query form.
   */
  ArgSpec filterQueryKey = new ArgSpec("filterQuery",
      BOOLEAN_QUERY_CLASS);
  ArgSpec filterQueryListKey = new ArgSpec("filterQuery",
      FLEX_QUERY_CLASS);
  ArgSpec filterExprKey = new ArgSpec("filterExpr", STRING_CLASS);
  ArgSpec prefCondQueryKey = new ArgSpec("prefCondQuery",
      BOOLEAN_QUERY_CLASS);
  ArgSpec elementsQueryKey = new ArgSpec("elementsQuery",
      FLEX_QUERY_CLASS);
  ArgSpec keysQueryKey = new ArgSpec("keysQuery",
      FLEX_QUERY_CLASS);
  ArgSpec keysExprKey = new ArgSpec("keysExpr", STRING_CLASS);
  ArgSpec uniqueKeyQueryKey = new ArgSpec("uniqueKeyQuery",
      FLEX_QUERY_CLASS);
  ArgSpec lpathKey = new ArgSpec("lpath", STRING_CLASS);
  ArgSpec locationRulesKey = new ArgSpec("locationRules",
      OBJECT_ARRAY_CLASS);
  
  ArgSpec paramKey = new ArgSpec("param", OBJECT_CLASS);
  ArgSpec paramsKey = new ArgSpec("params", OBJECT_ARRAY_CLASS);
  /**
   * Parameter and class names travel as strings, alongside param values of any object type.
   */
  ArgSpec paramNameKey = new ArgSpec("paramName", STRING_CLASS);
  ArgSpec classNameKey = new ArgSpec("className", STRING_CLASS);
  ArgSpec stockSectionNameKey = new ArgSpec("stockSectionName",
      STRING_CLASS);
  
  ArgSpec namePrefixKey = new ArgSpec("namePrefix", STRING_CLASS);
  
  ArgSpec elementMapIdKey = new ArgSpec("elementMapId",
      OBJECT_CLASS);
  /**
   * Single-value specs such as key and targetKey use OBJECT_CLASS, and their plural forms use
   * OBJECT_ARRAY_CLASS.
   */
  ArgSpec keyKey = new ArgSpec("key", OBJECT_CLASS);
  ArgSpec keysKey = new ArgSpec("keys", OBJECT_ARRAY_CLASS);
  /**
   * scope appears twice: once typed as GOMContext and once as GOMStockSection.
   */
  ArgSpec scopeKey = new ArgSpec("scope", GOMContext.CLASS);
  ArgSpec stockScopeKey = new ArgSpec("scope",
      GOMStockSection.CLASS);
  ArgSpec targetKeyKey = new ArgSpec("targetKey", OBJECT_CLASS);
  ArgSpec targetKeysKey = new ArgSpec("targetKeys",
      OBJECT_ARRAY_CLASS);
  /**
   * targetKeys is declared both as an object array and as an argument list.
   */
  ArgSpec targetKeysSpecKey = new ArgSpec("targetKeys",
      ARGUMENT_LIST_CLASS);
  ArgSpec keyMatchingKey = new ArgSpec("keyMatching",
      STRING_CLASS);
  ArgSpec strictKey = new ArgSpec("strict", BOOLEAN_CLASS);
  ArgSpec requiredKeyCountKey = new ArgSpec("requiredKeyCount",
      INTEGER_CLASS);
}
