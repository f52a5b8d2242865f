package com.syrenix.builtin;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryConstants;

/**
 * Stores static parameter (argument) descriptions shared by the built-in
 * FlexQuery functions.
 */

public interface BuiltinParams extends QueryConstants
{
/** String parameter. */
public static final ArgSpec s = new ArgSpec("s", STRING_CLASS);
  /** String parameter. */
public static final ArgSpec str = new ArgSpec("str", STRING_CLASS);
  /** String array parameter (object array). */
public static final ArgSpec stringsArg = new ArgSpec("strings",
  OBJECT_ARRAY_CLASS);
  /** String array parameter (vector of strings). */
public static final ArgSpec stringsValue = new ArgSpec("strings",
  VECTOR_CLASS);
  /** String parameter. */
public static final ArgSpec search = new ArgSpec("search", STRING_CLASS);
  /** String parameter. */
public static final ArgSpec text = new ArgSpec("text", STRING_CLASS);
  /** String parameter. */
public static final ArgSpec spec = new ArgSpec("spec", STRING_CLASS);
  /** String parameter. */
public static final ArgSpec expr = new ArgSpec("expr", STRING_CLASS);
  /** String parameter. */
public static final ArgSpec delimiter = new ArgSpec("delimiter", STRING_CLASS);
  /**String array parameter (object array). */
public static final ArgSpec delimiters = new ArgSpec("delimiters",
  OBJECT_ARRAY_CLASS);
  /** Boolean parameter. */
public static final ArgSpec trim = new ArgSpec("trim", BOOLEAN_CLASS);
  /** Boolean parameter. */
public static final ArgSpec trimLeft = new ArgSpec("trimLeft", BOOLEAN_CLASS);
  /** Boolean parameter. */
public static final ArgSpec trimRight = new ArgSpec("trimRight", BOOLEAN_CLASS);
  /** Boolean parameter. */
public static final ArgSpec trimSpaces = new ArgSpec("trimSpaces",
  BOOLEAN_CLASS);
  /** Boolean parameter. */
public static final ArgSpec left = new ArgSpec("left", BOOLEAN_CLASS);
  /** Boolean parameter. */
public static final ArgSpec right = new ArgSpec("right", BOOLEAN_CLASS);
  /** Boolean parameter. */
public static final ArgSpec unique = new ArgSpec("unique", BOOLEAN_CLASS);
  /** Integer parameter. */
public static final ArgSpec num = new ArgSpec("num", INTEGER_CLASS);
  /** Integer parameter. */
public static final ArgSpec index = new ArgSpec("index", INTEGER_CLASS);
  /** Integer parameter. */
public static final ArgSpec fromIndex = new ArgSpec("fromIndex", INTEGER_CLASS);
  /** Integer parameter. */
public static final ArgSpec toIndex = new ArgSpec("toIndex", INTEGER_CLASS);
  /** Iteration variable parameter. */
public static final ArgSpec stepVar = new ArgSpec("stepVar",
  FLEX_VAR_CLASS);
  /** Iteration variable parameter. */
public static final ArgSpec elemVar = new ArgSpec("elemVar",
  FLEX_VAR_CLASS);
  /** Boolean subquery parameter. */
public static final ArgSpec query = new ArgSpec("query",
  BOOLEAN_QUERY_CLASS);
  /** Subquery parameter. */
public static final ArgSpec stepQuery = new ArgSpec("stepQuery",
  FLEX_QUERY_CLASS);
  /** Boolean subquery parameter. */
public static final ArgSpec acceptQuery = new ArgSpec(
  "acceptQuery", BOOLEAN_QUERY_CLASS);
  /** Object array argument parameter. */
public static final ArgSpec arrayArg = new ArgSpec("a",
  OBJECT_ARRAY_CLASS);
  /** Vector argument parameter. */
public static final ArgSpec vectorArg = new ArgSpec("v",
  VECTOR_CLASS);
  /** Enumeration argument parameter. */
public static final ArgSpec enumerationArg = new ArgSpec("e",
  ENUMERATION_CLASS);
  /** Object parameter. */
public static final ArgSpec elem = new ArgSpec("elem", OBJECT_CLASS);
  /** Object parameter. */
public static final ArgSpec element = new ArgSpec("element",
  OBJECT_CLASS);
  /** Object parameter. */
public static final ArgSpec o = new ArgSpec("o", OBJECT_CLASS);
  /** Object parameter. */
public static final ArgSpec o1 = new ArgSpec("o1", OBJECT_CLASS);
  /** Object parameter. */
public static final ArgSpec o2 = new ArgSpec("o2", OBJECT_CLASS);
  /** Object parameter. */
public static final ArgSpec obj = new ArgSpec("obj", OBJECT_CLASS);
  /** String parameter. */
public static final ArgSpec pattern = new ArgSpec("pattern",
  STRING_CLASS);
  /** String parameter. */
public static final ArgSpec dateStyle = new ArgSpec("dateStyle",
  STRING_CLASS);
  /** String parameter. */
public static final ArgSpec timeStyle = new ArgSpec("timeStyle",
  STRING_CLASS);
}
