package com.syrenix.builtin;

import com.syrenix.api.flexquery.QueryParameter;
import com.syrenix.api.flexquery.QueryTypes;

/**
 * Stores static parameter (argument) descriptions shared by the built-in
 * FlexQuery functions.
 */

public interface BuiltinParams extends QueryTypes
{
/** String parameter. */
public static final QueryParameter s = new QueryParameter("s", STRING_TYPE);
  /** String parameter. */
public static final QueryParameter str = new QueryParameter("str", STRING_TYPE);
  /** String array parameter (object array). */
public static final QueryParameter stringsArg = new QueryParameter("strings",
  OBJECT_ARRAY_TYPE);
  /** String array parameter (vector of strings). */
public static final QueryParameter stringsValue = new QueryParameter("strings",
  VECTOR_TYPE);
  /** String parameter. */
public static final QueryParameter search = new QueryParameter("search", STRING_TYPE);
  /** String parameter. */
public static final QueryParameter text = new QueryParameter("text", STRING_TYPE);
  /** String parameter. */
public static final QueryParameter spec = new QueryParameter("spec", STRING_TYPE);
  /** String parameter. */
public static final QueryParameter expr = new QueryParameter("expr", STRING_TYPE);
  /** String parameter. */
public static final QueryParameter delimiter = new QueryParameter("delimiter", STRING_TYPE);
  /**String array parameter (object array). */
public static final QueryParameter delimiters = new QueryParameter("delimiters",
  OBJECT_ARRAY_TYPE);
  /** Boolean parameter. */
public static final QueryParameter trim = new QueryParameter("trim", BOOLEAN_TYPE);
  /** Boolean parameter. */
public static final QueryParameter trimLeft = new QueryParameter("trimLeft", BOOLEAN_TYPE);
  /** Boolean parameter. */
public static final QueryParameter trimRight = new QueryParameter("trimRight", BOOLEAN_TYPE);
  /** Boolean parameter. */
public static final QueryParameter trimSpaces = new QueryParameter("trimSpaces",
  BOOLEAN_TYPE);
  /** Boolean parameter. */
public static final QueryParameter left = new QueryParameter("left", BOOLEAN_TYPE);
  /** Boolean parameter. */
public static final QueryParameter right = new QueryParameter("right", BOOLEAN_TYPE);
  /** Boolean parameter. */
public static final QueryParameter unique = new QueryParameter("unique", BOOLEAN_TYPE);
  /** Integer parameter. */
public static final QueryParameter num = new QueryParameter("num", INTEGER_TYPE);
  /** Integer parameter. */
public static final QueryParameter index = new QueryParameter("index", INTEGER_TYPE);
  /** Integer parameter. */
public static final QueryParameter fromIndex = new QueryParameter("fromIndex", INTEGER_TYPE);
  /** Integer parameter. */
public static final QueryParameter toIndex = new QueryParameter("toIndex", INTEGER_TYPE);
  /** Iteration variable parameter. */
public static final QueryParameter stepVar = new QueryParameter("stepVar",
  FLEX_VAR_TYPE);
  /** Iteration variable parameter. */
public static final QueryParameter elemVar = new QueryParameter("elemVar",
  FLEX_VAR_TYPE);
  /** Boolean subquery parameter. */
public static final QueryParameter query = new QueryParameter("query",
  BOOLEAN_QUERY_TYPE);
  /** Subquery parameter. */
public static final QueryParameter stepQuery = new QueryParameter("stepQuery",
  FLEX_QUERY_TYPE);
  /** Boolean subquery parameter. */
public static final QueryParameter acceptQuery = new QueryParameter(
  "acceptQuery", BOOLEAN_QUERY_TYPE);
  /** Object array argument parameter. */
public static final QueryParameter arrayArg = new QueryParameter("a",
  OBJECT_ARRAY_TYPE);
  /** Vector argument parameter. */
public static final QueryParameter vectorArg = new QueryParameter("v",
  VECTOR_TYPE);
  /** Enumeration argument parameter. */
public static final QueryParameter enumerationArg = new QueryParameter("e",
  ENUMERATION_TYPE);
  /** Object parameter. */
public static final QueryParameter elem = new QueryParameter("elem", OBJECT_TYPE);
  /** Object parameter. */
public static final QueryParameter element = new QueryParameter("element",
  OBJECT_TYPE);
  /** Object parameter. */
public static final QueryParameter o = new QueryParameter("o", OBJECT_TYPE);
  /** Object parameter. */
public static final QueryParameter o1 = new QueryParameter("o1", OBJECT_TYPE);
  /** Object parameter. */
public static final QueryParameter o2 = new QueryParameter("o2", OBJECT_TYPE);
  /** Object parameter. */
public static final QueryParameter obj = new QueryParameter("obj", OBJECT_TYPE);
  /** String parameter. */
public static final QueryParameter pattern = new QueryParameter("pattern",
  STRING_TYPE);
  /** String parameter. */
public static final QueryParameter dateStyle = new QueryParameter("dateStyle",
  STRING_TYPE);
  /** String parameter. */
public static final QueryParameter timeStyle = new QueryParameter("timeStyle",
  STRING_TYPE);
}
