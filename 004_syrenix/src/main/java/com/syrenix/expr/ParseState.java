/*
 * Token built by ExprLexer, holding its category, constant node, relational op code, identifier
 * text and source span. It also builds FlexQueryExceptions that point at the token or at an
 * operand, taking the source text from the lexer.
 */
package com.syrenix.expr;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

final class ParseState {

	// Identifiers and constants
	static final int IDENT = 2;
	static final int NULL = 1;  // constants: null, true, false, numbers, strings

	// Braces/Punctuation marks
	static final int PAREN_LEFT = 7;  // (
	static final int PAREN_RIGHT = 8;  // )
	static final int SQUARE_LEFT = 9;  // [
	static final int SQUARE_RIGHT = 10;  // ]
	static final int COMMA = 11;  // ,
	static final int QMARK = 12; // ?
	static final int COLON = 13; // :
	static final int SEMI = 14; // ;
	static final int CURLY_LEFT = 4;  // {
	static final int CURLY_RIGHT = 5;  // }

	// Operator symbols
	static final int DOT = 3;  // . or ->
	static final int ASSIGN = 15; // =
	static final int ADDOP = 17; // +
	static final int SUBOP = 18; // -
	static final int MULOP = 19;  // *
	static final int DIVOP = 20; // /
	static final int MOD = 21; // %

	// Logical and relational operators
	static final int L_AND = 25;  // &&
	static final int L_OR = 24;  // ||
	static final int L_NOT = 23;  // !
	static final int RELATIONAL = 22;  // ==, !=, <, <=, >, >=

	// Other tokens
	static final int RETURN = 6;    // keyword 'return'
	static final int AT = 16;  // @
	static final int EOF = 26;  // no more tokens/end-of-input

	ExprLexer lexer;

	// Token category
	int type = -1;
	// Null for other lexemes
	ConstantNode constant = null;
	/**
	 * Relational operator code set by the lexer: 0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=. It has meaning
	 * only for RELATIONAL tokens.
	 */
	int op;
	// Optional text
	String text;

	/**
	 * Inclusive start and end positions in the source, used for the token text and for error
	 * locations.
	 */
	Span span;

	ParseState(ExprLexer owner) {
		this.lexer = owner;
	}

	final String getSource() {
		return lexer.source;
	}

	final String getTokenText() {
		return lexer.textOf(span);
	}

	/**
	 * Replaces the exception's location with this token's span and returns the same exception.
	 */
	final FlexQueryException withPosition(FlexQueryException e) {
		e.source = span;
		return e;
	}

	/**
	 * %1% in the message becomes this token's source text, so "Unexpected '%1%'" for a ')' token
	 * reads Unexpected ')'.
	 */
	final FlexQueryException error(String message) {
		String msg = StringUtils.format(message, getTokenText());
		return new FlexQueryException(msg, getSource(), span);
	}

	/**
	 * Works like error, but also appends the name the parser's context gives for the index when
	 * that name is not blank, and records the index in the exception.
	 */
	final FlexQueryException errorAt(String message, int parameterIndex) {
		String msg = StringUtils.format(message, getTokenText());
		// Append the context's text for the index, if available
		FlexQueryContext qc = getContext().getContext();
		String path = (qc != null) ? qc.getNameAt(parameterIndex) : null;

		if (StringUtils.isNotBlank(path)) {
			msg += path;
		}
		return new FlexQueryException(msg, getSource(), span, parameterIndex);
	}

	/**
	 * The error points at the operand's range, not at the operator. %1% is the operand text and
	 * %2% is this operator token.
	 */
	final FlexQueryException typeError(Expression expr, Class expectedType) {
		String message = StringUtils.format(
						"Incompatible type of operand '%1%' in operator '%2%'"
								+ "\nRequired type:  %3%\nFound type:  %4%",
				new String[]{
						lexer.textOf(expr.range).trim(), getTokenText(),
						QueryTypes.getTypeName(expectedType), QueryTypes.getTypeName(expr.getResultType())});
		return new FlexQueryException(message, getSource(), expr.range);
	}

	/**
	 * String constants get their own wording, so the message presents the value as a string.
	 */
	final FlexQueryException unexpectedToken() {
		return error(type == ParseState.NULL && constant.isString()
				? "Unexpected string: %1%"
				: "Unexpected '%1%'");
	}

	/**
	 * The location is a span at this token's end, where the missing character was expected.
	 */
	final FlexQueryException expected(char ch) {
		String message = StringUtils.format("'%1%' expected", String.valueOf(ch));
		return new FlexQueryException(message, getSource(), new Span(span.end));
	}

	/**
	 * Relies on the owning parser also being an ExecutionContext.
	 */
	final ExecutionContext getContext() {
		return (ExecutionContext)lexer.owner;
	}
}
