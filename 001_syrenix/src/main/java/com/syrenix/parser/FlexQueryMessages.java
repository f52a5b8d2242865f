/*
 * Shared constants for the parser: plain int codes, English message templates whose numbered
 * placeholders such as %1% and %2% mark where values go, and key parts used to read documentation
 * properties. Because it is an interface extending QueryOptions, any class that implements it can
 * use these fields and the inherited ones without qualification. FunctionRegistry reads the
 * resource path and the key suffixes when it loads and classifies documentation entries.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.QueryOptions;

public interface FlexQueryMessages extends QueryOptions {

    /**
     * Interface fields are implicitly public static final, so these 25 codes are compile-time
     * constants with the values 1 to 25 and can be used as case labels.
     */
    int code1 = 1;
    int code2 = 2;
    int code3 = 3;
    int code4 = 4;
    int code5 = 5;
    int code6 = 6;
    int code7 = 7;
    int code8 = 8;
    int code9 = 9;
    int code10 = 10;
    int code11 = 11;
    int code12 = 12;
    int code13 = 13;
    int code14 = 14;
    int code15 = 15;
    int code16 = 16;
    int code17 = 17;
    int code18 = 18;
    int code19 = 19;
    int code20 = 20;
    int code21 = 21;
    int code22 = 22;
    int code23 = 23;
    int code24 = 24;
    int code25 = 25;

    /**
     * A second series of constants, with values 0 to 5, that shares its numbers with the codes
     * above, so the two series must not be mixed in one comparison.
     */
    int valueCode0 = 0;
    int valueCode1 = 1;
    int valueCode2 = 2;
    int valueCode3 = 3;
    int valueCode4 = 4;
    int valueCode5 = 5;

    // Error messages
    String invalidEscapeChar = "Invalid escape character: '\\%1%'";
    /**
     * Templates without a placeholder are used as they stand; the rest carry %n% markers numbered
     * from 1 in the order their values are supplied.
     */
    String badSyntax = "Bad syntax";
    String unexpectedEndOfExpression = "Unexpected end of expression";
    String unfinishedStringConstant = "Unfinished string constant";
    String expectedToken = "'%1%' expected";
    String variableNameExpected = "Variable name expected";
    String unexpectedToken = "Unexpected '%1%'";
    String unexpectedString = "Unexpected string: %1%";
    String unexpectedCharacter = "Unexpected character '%1%'";
    String incompatibleOperandTypes = "Incompatible operand types in operator '%1%'";
    /**
     * Multi-line templates embed \n, so whatever displays them has to keep line breaks to show the
     * required and found types on separate lines.
     */
    String incompatibleOperandType = "Incompatible type of operand '%1%' in '%2%' operator.\nRequired type:  %3%\nFound type:  %4%";
    String invalidPropertyAssignment = "Invalid property '%1%' assignment; incompatible data types.\nProperty type:  %2%\nAssigned value:  %3%";
    String unknownVariable = "Unknown variable '%1%'";
    String unknownFunction = "Unknown function '%1%'";
    String wrongParameterCount = "Wrong number of parameters of function '%1%'";
    String cannotMatchParameters = "Cannot match parameters of function '%1%'";
    String arrayRequired = "Array required.\nFound type: %1%";
    String incompatibleArrayIndexType = "Incompatible array index type.\nFound '%1%', required '%2%'";
    String arrayIndexOutOfBounds = "Array index out of bounds.\nIndex: %1%, Length: %2%";
    String divisionByZero = "Divizion by zero";
    String functionCallError = "Error when calling function '%1%'";
    String wrongFunctionCall = "Wrong function call '%1%'";
    String nullResultReturned = "Null result returned.\nNull is not allowed for '%1%' result type.";
    String wrongFunctionResultType = "Wrong function result type.\nExpected result type: '%1%'\nReturned result type: '%2%'";
    String propertyNotFound = "Cannot find a declared property '%1%' compatible with the property owner type:\n'%2%'";
    String propertyValueError = "Error when obtaining value of property '%1%'";
    String propertyReadonly = "Property '%1%' of owner type '%2%' is readonly and cannot be assigned";
    String nullPropertyOwner = "Null owner of property '%1%'";
    String nullPropertyValue = "Null value returned by property '%1%'.\nNull is not allowed for '%2%' type.";
    String wrongPropertyType = "Wrong data type returned by property '%1%'.\nExpected type:  %2%\nReturned type:  %3%";
    String nullVariableValue = "Null value of variable '%1%'.\nNull is not allowed for '%2%' type.";
    String wrongVariableType = "Variable '%1%' has value of wrong type.\nExpected type:  %2%\nFound type:  %3%";
    String invalidPattern = "Invalid pattern \"%1%\"\n%2%";
    String invalidDateTimeStyle = "Invalid date/time style \"%1%\"";
    String nullVectorObject = "Null Vector object !";
    String nullArrayObject = "Null Array object !";
    String invalidSubquery = "Invalid subquery expression";
    String emptySubquery = "Empty subquery expression !";
    String subqueryWrongType = "Query should return '%1%' type !\nFound returned type:  %2%";
    String subqueryWrongTypeOrAlternate = "Query should return '%1%' or '%2%' type !\nFound returned type:  %3%";

    // Other strings
    String resourcePath = "/com/syrenix/resources/flexquery.properties";
    String defaultName = "default";
    /**
     * Uses the same %1% placeholder form as the messages, here standing for a type.
     */
    String methodsKeyPattern = "type.%1%.methods";
    /**
     * In loadProperties, text values under keys with this ending are joined, with the newly loaded
     * text placed first.
     */
    String docSuffix = ".doc";
    /**
     * loadProperties tests keys for this ending before the plain doc ending and turns their values
     * into URL arrays; it is four characters longer than docSuffix, which the base-key arithmetic
     * there relies on.
     */
    String docUrlSuffix = ".doc.url";
    String titleSuffix = ".title";
    String methodsSuffix = ".methods";
    /**
     * Values under keys with this ending are appended, after a ';', to entries that already exist
     * in the context documentation maps.
     */
    String categorySuffix = ".category";
    /**
     * Prefixed to a category name to build lookup keys, for example "category." + name +
     * titleSuffix.
     */
    String categoryPrefix = "category.";
}
