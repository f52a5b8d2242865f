/*
 * Declares shared ArgSpec constants. Each one pairs an argument name with the value class it
 * expects, using the class constants inherited from QueryConstants. Functions such as compare,
 * max, min and putByKey pass these constants when they register with a QueryFactory. Because they
 * are interface fields, they are implicitly public, static and final, so every function that uses
 * one shares that single instance.
 */
package com.syrenix.builtin.args;

import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.QueryConstants;

/**
 * Contains definitions (usually used for defining functions) of many
 * function/formula arguments.
 */

public interface FunctionArgs extends QueryConstants
{
    // String arguments
    ArgSpec PARAM_S = new ArgSpec("s", STRING_CLASS);
    ArgSpec PARAM_STR = new ArgSpec("str", STRING_CLASS);
    /**
     * PARAM_STRINGS and PARAM_STRING_ARRAY have the same name "strings" but expect different
     * classes: an object array here and a Vector on the next line. Pick the one whose type matches
     * what the function casts the evaluated value to.
     */
    ArgSpec PARAM_STRINGS = new ArgSpec("strings", OBJECT_ARRAY_CLASS);
    ArgSpec PARAM_STRING_ARRAY = new ArgSpec("strings", VECTOR_CLASS);
    ArgSpec PARAM_SEARCH = new ArgSpec("search", STRING_CLASS);
    ArgSpec PARAM_TEXT = new ArgSpec("text", STRING_CLASS);
    ArgSpec PARAM_SPEC = new ArgSpec("spec", STRING_CLASS);
    ArgSpec PARAM_EXPR = new ArgSpec("expr", STRING_CLASS);
    ArgSpec PARAM_DELIMITER = new ArgSpec("delimiter", STRING_CLASS);
    ArgSpec PARAM_DELIMITERS = new ArgSpec("delimiters", OBJECT_ARRAY_CLASS);

    // Boolean
    ArgSpec PARAM_TRIM = new ArgSpec("trim", BOOLEAN_CLASS);
    ArgSpec PARAM_TRIM_LEFT = new ArgSpec("trimLeft", BOOLEAN_CLASS);
    ArgSpec PARAM_TRIM_RIGHT = new ArgSpec("trimRight", BOOLEAN_CLASS);
    ArgSpec PARAM_TRIM_SPACES = new ArgSpec("trimSpaces", BOOLEAN_CLASS);
    ArgSpec PARAM_LEFT = new ArgSpec("left", BOOLEAN_CLASS);
    ArgSpec PARAM_RIGHT = new ArgSpec("right", BOOLEAN_CLASS);
    ArgSpec PARAM_UNIQUE = new ArgSpec("unique", BOOLEAN_CLASS);

    // Integers
    ArgSpec PARAM_NUM = new ArgSpec("num", INTEGER_CLASS);
    ArgSpec PARAM_INDEX = new ArgSpec("index", INTEGER_CLASS);
    ArgSpec PARAM_FROM_INDEX = new ArgSpec("fromIndex", INTEGER_CLASS);
    ArgSpec PARAM_TO_INDEX = new ArgSpec("toIndex", INTEGER_CLASS);

    // FlexVar (variable) object as argument
    ArgSpec PARAM_STEP_VAR = new ArgSpec("stepVar", FLEX_VAR_CLASS);
    ArgSpec PARAM_ELEM_VAR = new ArgSpec("elemVar", FLEX_VAR_CLASS);

    // FlexQuery as argument
    ArgSpec PARAM_QUERY = new ArgSpec("query", BOOLEAN_QUERY_CLASS);
    /**
     * PARAM_QUERY and PARAM_ACCEPT_QUERY require BOOLEAN_QUERY_CLASS, but this one accepts
     * FLEX_QUERY_CLASS, so a step query is not restricted to boolean queries.
     */
    ArgSpec PARAM_STEP_QUERY = new ArgSpec("stepQuery", FLEX_QUERY_CLASS);
    ArgSpec PARAM_ACCEPT_QUERY = new ArgSpec("acceptQuery", BOOLEAN_QUERY_CLASS);

    // Any object arguments
    ArgSpec PARAM_A = new ArgSpec("a", OBJECT_ARRAY_CLASS);
    ArgSpec PARAM_V = new ArgSpec("v", VECTOR_CLASS);
    ArgSpec PARAM_M = new ArgSpec("m", MAP_CLASS);
    ArgSpec PARAM_E = new ArgSpec("e", ENUMERATION_CLASS);
    ArgSpec PARAM_ELEM = new ArgSpec("elem", OBJECT_CLASS);
    ArgSpec PARAM_ELEMENT = new ArgSpec("element", OBJECT_CLASS);
    ArgSpec PARAM_O = new ArgSpec("o", OBJECT_CLASS);
    /**
     * PARAM_O1 and PARAM_O2 are used together by the compare, max and min registrations, so
     * changing either name or type changes all three functions.
     */
    ArgSpec PARAM_O1 = new ArgSpec("o1", OBJECT_CLASS);
    ArgSpec PARAM_O2 = new ArgSpec("o2", OBJECT_CLASS);
    ArgSpec PARAM_OBJ = new ArgSpec("obj", OBJECT_CLASS);
    ArgSpec PARAM_KEY = new ArgSpec("key", OBJECT_CLASS);
    ArgSpec PARAM_VALUE = new ArgSpec("value", OBJECT_CLASS);

    // Formatting
    ArgSpec PARAM_PATTERN = new ArgSpec("pattern", STRING_CLASS);
    ArgSpec PARAM_DATE_STYLE = new ArgSpec("dateStyle", STRING_CLASS);
    ArgSpec PARAM_TIME_STYLE = new ArgSpec("timeStyle", STRING_CLASS);
}
