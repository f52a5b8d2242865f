/*
 * Gathers the compiler's shared constants: operator token codes, kinds of callable, error message
 * templates with numbered %n% placeholders, and the resource key parts used to find titles,
 * categories and docs in property maps.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.TypeCodes;

/**
 * Extending TypeCodes lets any class implementing this interface use the type constants
 * unqualified as well.
 */
public interface QueryConstants extends TypeCodes {

	/**
	 * Operator codes: each token or operator gets its own int from 1 to 25.
	 */
	static final int OP_PLUS          = 1;
	static final int OP_MINUS         = 2;
	static final int OP_TIMES         = 3;
	static final int OP_DIV           = 4;
	static final int OP_MOD           = 5;
	static final int OP_AND           = 6;
	static final int OP_OR            = 7;
	static final int OP_XOR           = 8;
	static final int OP_NOT           = 9;
	static final int OP_EQ            = 10;
	static final int OP_IS            = 11;
	static final int OP_LEFT_BRACKET  = 12;
	static final int OP_RIGHT_BRACKET = 13;
	static final int OP_LEFT_PAREN    = 14;
	static final int OP_RIGHT_PAREN   = 15;
	static final int OP_COMMA         = 16;
	static final int OP_PERIOD        = 17;
	static final int OP_3P_POINTS     = 18;
	static final int OP_QUESTION      = 19;
	static final int OP_COLON         = 20;
	static final int OP_LESSER        = 21;
	static final int OP_GREATER       = 22;
	static final int OP_POWER         = 23;
	static final int OP_ASSIGN        = 24;
	static final int OP_METHOD_ARROW  = 25;

	/**
	 * Kinds of callable: plain function, operators by arity (unary, binary, ternary,
	 * multi-argument) and method, numbered 0 to 5.
	 */
	static final int FT_FUNCTION           = 0;
	static final int FT_UNARY_OPERATOR     = 1;
	static final int FT_BINARY_OPERATOR    = 2;
	static final int FT_TERNARY_OPERATOR   = 3;
	static final int FT_MULTI_ARG_OPERATOR = 4;
	static final int FT_METHOD             = 5;


	/**
	 * Parse-time messages; %1% marks where the offending text or character goes, e.g.
	 * ERR_MESSAGE_4 with ")" reads "')' expected".
	 */
	static final String ERR_MESSAGE_0 = "Invalid escape character: '\\%1%'";
	static final String ERR_MESSAGE_1 = "Bad syntax";
	static final String ERR_MESSAGE_2 = "Unexpected end of expression";
	static final String ERR_MESSAGE_3 = "Unfinished string constant";
	static final String ERR_MESSAGE_4 = "'%1%' expected";
	static final String ERR_MESSAGE_5 = "Variable name expected";
	static final String ERR_MESSAGE_6 = "Unexpected '%1%'";
	static final String ERR_MESSAGE_7 = "Unexpected string: %1%";
	static final String ERR_MESSAGE_8 = "Unexpected character '%1%'";

	/**
	 * Type-check and runtime messages; several span more than one line through \n and carry up to
	 * four placeholders, %1% to %4%.
	 */
	static final String ERR_MESSAGE_9 = "Incompatible operand types in operator '%1%'";
	static final String ERR_MESSAGE_10 = "Incompatible type of operand '%1%' in '%2%' operator.\nRequired type:  %3%\nFound type:  %4%";
	static final String ERR_MESSAGE_11 = "Invalid property '%1%' assignment; incompatible data types.\nProperty type:  %2%\nAssigned value:  %3%";
	static final String ERR_MESSAGE_12 = "Unknown variable '%1%'";
	static final String ERR_MESSAGE_13 = "Unknown function '%1%'";
	static final String ERR_MESSAGE_14 = "Wrong number of parameters of function '%1%'";
	static final String ERR_MESSAGE_15 = "Cannot match parameters of function '%1%'";
	static final String ERR_MESSAGE_16 = "Array required.\nFound type: %1%";
	static final String ERR_MESSAGE_17 = "Incompatible array index type.\nFound '%1%', required '%2%'";
	static final String ERR_MESSAGE_18 = "Array index out of bounds.\nIndex: %1%, Length: %2%";
	static final String ERR_MESSAGE_19 = "Divizion by zero";
	static final String ERR_MESSAGE_20 = "When calling function '%1%'";
	static final String ERR_MESSAGE_22 = "Wrong function call '%1%'";
	static final String ERR_MESSAGE_23 = "Null result returned.\nNull is not allowed for '%1%' result type.";
	static final String ERR_MESSAGE_24 = "Wrong function result type.\nExpected result type: '%1%'\nReturned result type: '%2%'";
	static final String ERR_MESSAGE_25 = "Illegal '%1%' parameter value: \"%2%\"";
	static final String ERR_MESSAGE_26 = "Cannot find a declared property '%1%' compatible with the property owner type:\n'%2%'";
	static final String ERR_MESSAGE_27 = "When assigning value to property '%1%'";
	static final String ERR_MESSAGE_28 = "When obtaining value of property '%1%'";
	static final String ERR_MESSAGE_29 = "Property '%1%' of owner type '%2%' is readonly and cannot be assigned";
	static final String ERR_MESSAGE_30 = "Null owner of property '%1%'";
	static final String ERR_MESSAGE_31 = "Null value returned by property '%1%'.\nNull is not allowed for '%2%' type.";
	static final String ERR_MESSAGE_32 = "Wrong data type returned by property '%1%'.\nExpected type:  %2%\nReturned type:  %3%";
	static final String ERR_MESSAGE_33 = "Null value of variable '%1%'.\nNull is not allowed for '%2%' type.";
	static final String ERR_MESSAGE_34 = "Variable '%1%' has value of wrong type.\nExpected type:  %2%\nFound type:  %3%";
	
	/**
	 * Messages for bad format patterns, bad date/time styles, and null vector or array arguments.
	 */
	static final String ERROR_MESSAGE_35 = "Invalid pattern \"%1%\"\n%2%";
	static final String ERROR_MESSAGE_36 = "Invalid date/time style \"%1%\"";
	static final String ERROR_MESSAGE_37 = "Null Vector object !";
	static final String ERROR_MESSAGE_38 = "Null Array object !";
	
	/**
	 * Messages for subqueries that fail to parse, are empty, or return a type other than the one
	 * or two required.
	 */
	static final String ERROR_MESSAGE_39 = "Invalid subquery expression";
	static final String ERROR_MESSAGE_40 = "Empty subquery expression !";
	static final String ERROR_MESSAGE_41 = "Query should return '%1%' type !\nFound returned type:  %2%";
	static final String ERROR_MESSAGE_42 = "Query should return '%1%' or '%2%' type !\nFound returned type:  %3%";

	/**
	 * Classpath location of the query engine's properties resource.
	 */
	static final String RESOURCE_FILE    = "/com/syrenix/resources/flexquery.properties";
	/**
	 * Category given by FunctionSignature.loadCategories to a function whose resources name none.
	 */
	static final String DEFAULT_CATEGORY = "default";
	
	/**
	 * %1% takes a type name, giving keys such as type.<name>.methods.
	 */
	static final String RES_STR_TYPE_METHODS_KEY_PATTERN = "type.%1%.methods";
	
	
	/**
	 * DocumentedItem.loadDocs appends both doc suffixes to an item's key prefix: prefix + .doc.url
	 * holds a URL array, prefix + .doc holds inline text.
	 */
	static final String DOC_HTML_URL_KEY_SUFFIX = ".doc.url";
	static final String DOC_TEXT_KEY_SUFFIX = ".doc";
	
	/**
	 * FunctionGroup reads its title under category.<fullName>.title, e.g.
	 * category.math.trig.title.
	 */
	static final String TITLE_KEY_SUFIFX = ".title";
	
	static final String RES_METHOD_LIST_KEY_SUFFIX = ".methods";

	/**
	 * A function's categories sit under function.<name>(<short parameter types>).category, with
	 * ... for variable arguments, as one string split on ';'.
	 */
	static final String CATEGORY_TITLE_KEY_SUFIFX = ".category";
	
	static final String FUNCTION_CATEGORY_KEY_PREFIX = "category.";

}
