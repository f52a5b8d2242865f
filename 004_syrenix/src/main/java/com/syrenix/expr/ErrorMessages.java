/*
 * Holds shared integer codes, user-facing message templates and property-key pieces as interface
 * constants. Code that implements it also inherits everything from QueryConstants. In the message
 * templates, numbered placeholders such as %1% and %2% mark where values go, and \n splits a
 * message into lines.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.QueryConstants;

/**
 * Extending QueryConstants lets one implements clause bring in both sets of constants.
 */
public interface ErrorMessages extends QueryConstants
{

	/**
	 * Consecutive codes 1 to 26; each value must stay distinct from the others in this group.
	 */
	public static final int TOKEN_CODE_1 = 1;
	public static final int TOKEN_CODE_2 = 2;
	public static final int TOKEN_CODE_3 = 3;
	public static final int TOKEN_CODE_4 = 4;
	public static final int TOKEN_CODE_5 = 5;
	public static final int TOKEN_CODE_6 = 6;
	public static final int TOKEN_CODE_7 = 7;
	public static final int TOKEN_CODE_8 = 8;
	public static final int TOKEN_CODE_9 = 9;
	public static final int TOKEN_CODE_10 = 10;
	public static final int TOKEN_CODE_11 = 11;
	public static final int TOKEN_CODE_12 = 12;
	public static final int TOKEN_CODE_13 = 13;
	public static final int TOKEN_CODE_14 = 14;
	public static final int TOKEN_CODE_15 = 15;
	public static final int TOKEN_CODE_16 = 16;
	public static final int TOKEN_CODE_17 = 17;
	public static final int TOKEN_CODE_18 = 18;
	public static final int TOKEN_CODE_19 = 19;
	public static final int TOKEN_CODE_20 = 20;
	public static final int TOKEN_CODE_21 = 21;
	public static final int TOKEN_CODE_22 = 22;
	public static final int TOKEN_CODE_23 = 23;
	public static final int TOKEN_CODE_24 = 24;
	public static final int TOKEN_CODE_25 = 25;
	public static final int TOKEN_CODE_26 = 26;

	/**
	 * Consecutive kinds 0 to 5, kept as a separate numbering from the token codes.
	 */
	public static final int NODE_KIND_0 = 0;
	public static final int NODE_KIND_1 = 1;
	public static final int NODE_KIND_2 = 2;
	public static final int NODE_KIND_3 = 3;
	public static final int NODE_KIND_4 = 4;
	public static final int NODE_KIND_5 = 5;

	/**
	 * The doubled backslash in source is one backslash in the string, so the message shows a
	 * backslash before the offending character.
	 */
	public static final String INVALID_ESCAPE_MESSAGE = "Invalid escape character: '\\%1%'";
	public static final String BAD_SYNTAX_MESSAGE = "Bad syntax";
	public static final String UNEXPECTED_END_MESSAGE = "Unexpected end of expression";
	public static final String UNFINISHED_STRING_MESSAGE = "Unfinished string constant";
	/**
	 * The single placeholder takes the expected token text, which is shown in quotes.
	 */
	public static final String EXPECTED_MESSAGE = "'%1%' expected";
	public static final String TYPE_NAME_EXPECTED_MESSAGE = "Type name expected";
	public static final String VARIABLE_NAME_EXPECTED_MESSAGE = "Variable name expected";
	/**
	 * The unexpected token, string and character messages below each take exactly one value.
	 */
	public static final String UNEXPECTED_TOKEN_MESSAGE = "Unexpected '%1%'";
	public static final String UNEXPECTED_STRING_MESSAGE = "Unexpected string: %1%";
	public static final String UNEXPECTED_CHARACTER_MESSAGE = "Unexpected character '%1%'";
	/**
	 * Parse-time type errors start here; the placeholders are filled in order of their numbers.
	 */
	public static final String INCOMPATIBLE_OPERANDS_MESSAGE = "Incompatible operand types in operator '%1%'";
	/**
	 * Two literals are joined into one template with four placeholders: the operand, the operator,
	 * the required type and the found type.
	 */
	public static final String INCOMPATIBLE_OPERAND_TYPE_MESSAGE = "Incompatible type of operand '%1%' in operator '%2%'\n" + "Required type:  %3%\nFound type:  %4%";
	/**
	 * Takes three values: the property name, the property type and the type of the assigned value.
	 */
	public static final String INVALID_PROPERTY_ASSIGNMENT_MESSAGE = "Invalid property '%1%' assignment; incompatible data types.\n" + "Property type:  %2%\nAssigned value:  %3%";
	public static final String UNKNOWN_TYPE_MESSAGE = "Unknown type '%1%'";
	public static final String UNKNOWN_VARIABLE_MESSAGE = "Unknown variable/property '%1%'";
	/**
	 * The owner type in %2% starts on its own line.
	 */
	public static final String PROPERTY_OWNER_MISMATCH_MESSAGE = "Cannot find a declared property '%1%' compatible with the property owner type:\n%2%";
	public static final String UNKNOWN_FUNCTION_MESSAGE = "Unknown function '%1%'";
	public static final String WRONG_PARAMETER_COUNT_MESSAGE = "Wrong number of parameters of function '%1%'";
	public static final String PARAMETER_MATCH_MESSAGE = "Cannot match parameters of function '%1%'";
	public static final String ARRAY_REQUIRED_MESSAGE = "Array required.\nFound type: %1%";
	public static final String INCOMPATIBLE_INDEX_TYPE_MESSAGE = "Incompatible array index type.\nFound '%1%', required '%2%'";
	/**
	 * Takes the index first and the array length second.
	 */
	public static final String INDEX_OUT_OF_BOUNDS_MESSAGE = "Array index out of bounds.\nIndex: %1%, Length: %2%";
	public static final String DIVISION_BY_ZERO_MESSAGE = "Divizion by zero";

	/**
	 * Run-time errors from function calls begin here; these wrap or describe a failing call by
	 * function name.
	 */
	public static final String EXECUTING_FUNCTION_MESSAGE = "When executing function '%1%'";
	public static final String WRONG_FUNCTION_CALL_MESSAGE = "Wrong function call '%1%'";
	public static final String NULL_RESULT_MESSAGE = "Null result returned.\nNull is not allowed for '%1%' result type.";
	public static final String WRONG_FUNCTION_RESULT_TYPE_MESSAGE = "Wrong function result type.\n" + "Expected result type: '%1%'\nReturned result type: '%2%'";
	public static final String ILLEGAL_PARAMETER_VALUE_MESSAGE = "Illegal '%1%' parameter value: \"%2%\"";

	/**
	 * Run-time errors from property and variable access, named by property or variable.
	 */
	public static final String ASSIGNING_PROPERTY_MESSAGE = "When assigning value to property '%1%'";
	public static final String OBTAINING_PROPERTY_MESSAGE = "When obtaining value of property '%1%'";
	public static final String READONLY_PROPERTY_MESSAGE = "Property '%1%' of owner type '%2%' is readonly and cannot be assigned";
	public static final String NULL_PROPERTY_OWNER_MESSAGE = "Null owner of property '%1%'";
	/**
	 * %2% names the type that does not allow null.
	 */
	public static final String NULL_PROPERTY_VALUE_MESSAGE = "Null value returned by property '%1%'.\nNull is not allowed for '%2%' type.";
	public static final String WRONG_PROPERTY_TYPE_MESSAGE = "Wrong data type returned by property '%1%'.\nExpected type:  %2%\nReturned type:  %3%";
	public static final String NULL_VARIABLE_MESSAGE = "Null value of variable '%1%'.\nNull is not allowed for '%2%' type.";
	public static final String WRONG_VARIABLE_TYPE_MESSAGE = "Variable '%1%' is assigned with the value of wrong type.\n" + "Expected type:  %2%\nFound type:  %3%";
	/**
	 * The pattern is quoted, and %2% on the next line holds further detail.
	 */
	public static final String INVALID_PATTERN_MESSAGE = "Invalid pattern \"%1%\"\n%2%";
	public static final String INVALID_DATE_STYLE_MESSAGE = "Invalid date/time style \"%1%\"";
	public static final String NULL_VECTOR_MESSAGE = "Null Vector object !";
	public static final String NULL_ARRAY_MESSAGE = "Null Array object !";
	public static final String NULL_MAP_MESSAGE = "Null Map object !";

	/**
	 * Messages for subqueries and their return types.
	 */
	public static final String INVALID_SUBQUERY_MESSAGE = "Invalid subquery expression";
	public static final String EMPTY_SUBQUERY_MESSAGE = "Empty subquery expression !";
	public static final String QUERY_RETURN_TYPE_MESSAGE = "Query must return '%1%' type!\nFound returned type:  %2%";
	/**
	 * Offers two allowed types before the type actually found.
	 */
	public static final String QUERY_RETURN_TYPES_MESSAGE = "Query must return '%1%' or '%2%' type!\nFound returned type:  %3%";
	public static final String SUBQUERY_RETURN_TYPE_MESSAGE = "This subquery must return '%1%' type!\nFound returned type:  %2%";
	public static final String SUBQUERY_PARAMETER_TYPE_MESSAGE = "The subquery in the function parameter must return '%1%' type!\n" + "Found returned type:  %2%";

	public static final String WRONG_RETURN_TYPE_MESSAGE = "Wrong 'return' statement result type!";
	public static final String CAST_ERROR_MESSAGE = "Cannot cast from %1% to %2%";

	/**
	 * %1% is what was being stored and %2% is the element type of the array.
	 */
	public static final String ARRAY_CONVERSION_MESSAGE = "Array Conversion Error: Cannot store %1% into an array of %2%";

	/**
	 * The path starts with '/', so it is given from the root rather than relative to a package.
	 */
	public static final String RESOURCE_PATH = "/com/syrenix/resources/flexquery_basic.properties";

	/**
	 * Same text as the literal that FunctionOverload.loadProperties adds when a function has no
	 * category.
	 */
	public static final String DEFAULT_CATEGORY = "default";
	/**
	 * Filled like the messages, with %1% in the middle of the key.
	 */
	public static final String TYPE_METHODS_KEY_FORMAT = "type.%1%.methods";
	/**
	 * Same suffixes that FunctionDescriptor.loadDocEntries appends as literals; for example, the
	 * key "function.f(T)" plus this suffix gives "function.f(T).doc".
	 */
	public static final String DOC_SUFFIX = ".doc";
	public static final String DOC_URL_SUFFIX = ".doc.url";
	public static final String TITLE_SUFFIX = ".title";
	public static final String METHODS_SUFFIX = ".methods";
	/**
	 * Same suffix FunctionOverload.loadProperties adds to its function key to find the
	 * ';'-separated category list.
	 */
	public static final String CATEGORY_SUFFIX = ".category";
	public static final String CATEGORY_PREFIX = "category.";
}
