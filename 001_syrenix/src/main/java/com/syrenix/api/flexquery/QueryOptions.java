package com.syrenix.api.flexquery;

public interface QueryOptions extends QueryConstants {

    /**
     * These are the result types the typed expression bases pass to ExpressionNode, e.g.
     * StringExpression uses stringType.
     */
    static final Class stringType = String.class;
    static final Class numberType = Number.class;
    static final Class integerType = Integer.class;
    static final Class booleanType = Boolean.class;
    static final Class dateType = java.util.Date.class;
    static final Class binaryType = com.syrenix.api.util.Binary.class;
    static final Class objectType = Object.class;
    static final Class objectArrayType = Object[].class;
    static final Class vectorType = java.util.Vector.class;
    static final Class enumerationType = java.util.Enumeration.class;
    static final Class comparableType = Comparable.class;
    static final Class flexQueryType = FlexQuery.class;
    static final Class flexVarType = FlexVar.class;
    static final Class booleanQueryType = BooleanQuery.class;

    /**
     * The same result and parameter types under the other spellings that the function classes
     * use (they inherit them through ExpressionNode); the *_CLASS spellings come from QueryConstants. An element array is GOMElement[]; a query
     * parameter (QUERY) receives its argument unevaluated as a FlexQuery, a condition or filter
     * parameter as a BooleanQuery, a variable parameter as a FlexVar.
     */
    static final Class STRING = stringType, STRING_TYPE = stringType,
        TYPE_STRING = stringType, stringClass = stringType;
    static final Class NUMBER = numberType, NUMBER_TYPE = numberType;
    static final Class INTEGER = integerType, INT = integerType, INT_TYPE = integerType, INTEGER_TYPE = integerType,
        TYPE_INTEGER = integerType;
    static final Class BOOLEAN = booleanType, BOOLEAN_TYPE = booleanType,
        TYPE_BOOLEAN = booleanType;
    static final Class TYPE_DATE = dateType;
    static final Class BINARY_TYPE = binaryType;
    static final Class OBJECT = objectType, OBJECT_TYPE = objectType,
        TYPE_OBJECT = objectType, objectClass = objectType;
    static final Class ARRAY = objectArrayType, ARRAY_TYPE = objectArrayType, ARRAY_CLASS = objectArrayType,
        TYPE_ARRAY = objectArrayType, OBJECT_ARRAY = objectArrayType, OBJECT_ARRAY_TYPE = objectArrayType;
    static final Class VECTOR = vectorType, VECTOR_TYPE = vectorType,
        TYPE_VECTOR = vectorType;
    static final Class ENUMERATION = enumerationType, ENUMERATION_TYPE = enumerationType,
        TYPE_ENUMERATION = enumerationType;
    static final Class QUERY = flexQueryType, QUERY_TYPE = flexQueryType, QUERY_CLASS = flexQueryType,
        ANY_QUERY_TYPE = flexQueryType, FLEX_QUERY = flexQueryType,
        TYPE_FLEX_QUERY = flexQueryType;
    static final Class QUERY_EXPR = booleanQueryType, QUERY_EXPR_CLASS = booleanQueryType,
        CONDITION_QUERY = booleanQueryType, FILTER_QUERY = booleanQueryType,
        BOOLEAN_QUERY_TYPE = booleanQueryType;
    static final Class VARIABLE = flexVarType, VARIABLE_TYPE = flexVarType, FLEX_VAR = flexVarType,
        FLEX_VAR_TYPE = flexVarType, TYPE_FLEX_VAR = flexVarType;
    static final Class ELEMENTS = com.syrenix.api.generator.GOMElement[].class,
        ELEMENT_ARRAY_TYPE = ELEMENTS, elementArrayClass = ELEMENTS;
    static final Class ELEMENT_TYPE = com.syrenix.api.generator.GOMElement.class;
    /**
     * The type of a variable that declares none: any object.
     */
    static final Class DEFAULT_VARIABLE_TYPE = objectType;

    /**
     * Result types that the generator asks the compiler for: a condition or filter is boolean, a
     * name or case expression a string, passed parameters an array; RESULT_TYPE and ANY_TYPE
     * accept any result.
     */
    static final Class CONDITION = booleanType, CONDITION_TYPE = booleanType, BYTE_TYPE = booleanType;
    static final Class STRING_RESULT = stringType, CASE_TYPE = stringType;
    static final Class INT_CLASS = integerType;
    static final Class PARAMS_TYPE = objectArrayType;
    static final Class RESULT_TYPE = objectType, ANY_TYPE = objectType, ANY_CLASS = objectType,
        VALUE_CLASS = objectType;

    /**
     * A key expression flagged as an array key (FlaggedName.isFlagTwo) yields an array of keys;
     * an unflagged one a single key of any type. A source expression (STRICT) must yield the text
     * of the source itself, a string.
     */
    static final Class FLAGGED_RESULT_TYPE = objectArrayType, DEFAULT_RESULT_TYPE = objectType;
    static final Class STRICT = stringType;

    /**
     * Kind codes; NONE_KIND is 0, which is also the default of an unset int field.
     */
    static final int SCALAR_KIND = 1;
    static final int COMPOSITE_KIND = 2;
    static final String elementTag = "_element";
    static final int NONE_KIND = 0;
}
