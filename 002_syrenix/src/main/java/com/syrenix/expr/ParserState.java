/*
 * Carries the parser's current token data and source text, and turns them into FlexQueryException
 * objects. Each message quotes the current snippet, and each location points at the offending
 * span. The error methods return the exception rather than throwing it, so callers write throw
 * state.error(...).
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

final class ParserState
{
	SourceText source;

	int tokenKind = -1;
	ConstantNode pending = null;
	int position;
	String name;
	Span location;

	ParserState(SourceText source)
	{
		this.source = source;
	}

	final String getSourceName()
	{
		return source.name;
	}

	final String getSnippet()
	{
		return source.extract(location);
	}

	final FlexQueryException attachLocation(FlexQueryException e)
	{
		// Overwrites any span already on e and returns the same object so it can be thrown
		// directly.
		e.source = location;
		return e;
	}

	final FlexQueryException error(String msg)
	{
		// %1% in msg is replaced with the source text at the current location.
		msg = StringUtils.format(msg, getSnippet());
		return new FlexQueryException(msg, getSourceName(), location);
	}

	final FlexQueryException errorWithContext(String msg, int context)
	{
		msg = StringUtils.format(msg, getSnippet());
		FlexQueryContext c = getContext().getFlexContext();

		// The context's location text is appended only when the flex context exists and yields
		// non-blank text.
		String s = c != null ? c.getLocationText(context) : null;

		if (StringUtils.isNotBlank(s)) msg += s;

		return new FlexQueryException(msg, getSourceName(), location, context);
	}

	final FlexQueryException incompatibleOperand(BaseQuery operand, Class type)
	{
		String msg = StringUtils.format(
			"Incompatible type of operand '%1%' in operator '%2%'\n" +
			"Required type:  %3%\n" +
			"Found type:  %4%",
			new String[] { source.extract(operand.span).trim(),
				getSnippet(), ExprUtils.typeDisplayName(type),
				ExprUtils.typeDisplayName(operand.getType()) });

		// The exception points at the operand's span, not the operator's, while the message quotes
		// both.
		return new FlexQueryException(msg, getSourceName(), operand.span);
	}

	final FlexQueryException unexpectedToken()
	{
		// When tokenKind is 1, pending must be set, because its isString is called.
		return error(tokenKind == 1 && pending.isString() ?
			"Unexpected string: %1%" : "Unexpected '%1%'");
	}

	/**
	 * The location keeps only the current location's end.
	 */
	final FlexQueryException expected(char c)
	{
		String msg = StringUtils.format("'%1%' expected", String.valueOf(c));
		return new FlexQueryException(msg, getSourceName(),
			new Span(location.end));
	}

	/**
	 * source.context must be a ExecutionContext, or the cast throws.
	 */
	final ExecutionContext getContext()
	{
		return (ExecutionContext)source.context;
	}
}
