/*
 * Mutable state shared during one parse: the tokenizer, the span of the current token, the nesting
 * depth and the last node built. The error factories turn that state into FlexQueryException
 * objects that carry the source name and a location.
 */
package com.syrenix.parser;

import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

//--------------------------------------------------------------------------------
final class ParseState
{
	Tokenizer source;
	/**
	 * Starts at -1. unexpectedToken treats depth 1 specially.
	 */
	int depth = -1;
	/**
	 * Read by unexpectedToken to tell whether the previous node was a string constant.
	 */
	Expression lastNode = null;
	int position;
	String text;
	Span location;

//--------------------------------------------------------------------------------
	ParseState(Tokenizer source)
	{
		this.source = source;
	}

//--------------------------------------------------------------------------------
	String getSourceName()
	{
		return source .source;
	}

//--------------------------------------------------------------------------------
	String getLocationText()
	{
		return source .textOf(location);
	}

//--------------------------------------------------------------------------------
	FlexQueryException withLocation(FlexQueryException ex)
	{
		// Re-points an existing exception at the current span and returns the same object.
		ex.source = location;
		return ex;
	}

//--------------------------------------------------------------------------------
	FlexQueryException createError(String message)
	{
		// %1% in the message becomes the current token's text, for example "Unexpected '%1%'" with
		// "+" becomes "Unexpected '+'".
		message = StringUtils .format(message, getLocationText());
		return new FlexQueryException(message, getSourceName(), location);
	}

//--------------------------------------------------------------------------------
	FlexQueryException incompatibleType(Expression expression, Class requiredType)
	{
		// The message names the operand text, the surrounding operator text, and the required and
		// found type labels.
		String msg = StringUtils.format("Incompatible type of operand '%1%' in '%2%' operator.\n" +
					"Required type:  %3%\n" +
					"Found type:  %4%",
					new String[] {
						source.textOf(expression.location).trim(), 
						getLocationText(),
						TypeNames.typeLabel(requiredType),
						TypeNames.typeLabel(expression.getResultType()) });
		// The error location is the operand's span, not the operator's.
		return new FlexQueryException(msg, getSourceName(), expression.location);
	}

//--------------------------------------------------------------------------------
	FlexQueryException unexpectedToken()
	{
		// A string right after a depth-1 parse gets a more specific message.
		String errorMessage = (depth == 1 && (lastNode instanceof StringConstantQuery)? "Unexpected string: %1%" : "Unexpected '%1%'");
		return createError(errorMessage);
	}

//--------------------------------------------------------------------------------
	FlexQueryException expectedChar(char ch)
	{
		String errorMessage = StringUtils .format("'%1%' expected", String .valueOf(ch));
		// Points at a position made from the end of the current span, where the missing character
		// was expected.
		return new FlexQueryException(errorMessage, getSourceName(), new Span(location.end));
	}

}
