/*
 * Holds one token produced by the VariableScope scanner: its mode and type codes, identifier text,
 * literal node and source span. It also builds FlexQueryExceptions that point at that span,
 * reading the source back through the scanner, so location must be set before any error helper is
 * called.
 */
package com.syrenix.compiler;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

/**
 * Parsing context at specific node of expression.
 */
final class ParseContext
 {
  /**
   * Constructor.
   */
  ParseContext(VariableScope lextor)
   {
    // The scanner that created this token; its text backs getSource, getLexeme and the error
    // messages.
    lexer = lextor;
   }


  /*****************************************************************
   * Returns parsed source text.
   *****************************************************************/

   final String getSource()
    {
     return lexer.text;
    }


  /*****************************************************************
   * Returns part of source being parsed.
   *****************************************************************/

   final String getLexeme()
    {
     // Raw text of this token's span, including both end characters.
     return lexer.textOf(location);
    }


  /*****************************************************************
   * Set tracker location info into query exception.
   *****************************************************************/

   final FlexQueryException locate(FlexQueryException e)
    {
     // Returns the same exception so it can be rethrown in one expression.
     e.source = location;
     return e;
    }


  /*****************************************************************
   * Returns query exception with current location.
   *****************************************************************/

   final FlexQueryException error(String message)
    {
     // The message's %1% placeholder is filled with this token's text, e.g. "Unexpected '%1%'" for
     // a ')' token becomes Unexpected ')'.
     message = StringUtils.format(message, getLexeme());
     return new FlexQueryException(message, getSource(), location);
    }


  /*****************************************************************
   * Returns query exception with current location.
   *****************************************************************/

   final FlexQueryException errorAt(String message, int level)
    {
     message = StringUtils.format(message, getLexeme());
     return new FlexQueryException(message, getSource(), location, level);
    }


  /*****************************************************************
   * Returns type assignment error.
   *****************************************************************/

   final FlexQueryException typeMismatch(Expression argument, Class required)
    {
     // The error points at the operand's own span, not the operator token; the operator's text is
     // only quoted in the message.
     String message = StringUtils.format("Incompatible type of operand '%1%' in '%2%' operator.\n"+
                                             "Required type:  %3%\nFound type:  %4%",
                                             new String[]
                                              {lexer.textOf(argument.location).trim(),
                                               getLexeme(),
                                               TypeUtils.getTypeName(required),
                                               TypeUtils.getTypeName(argument.getResultType())});
     return new FlexQueryException(message, getSource(), argument.location);
    }


  /*****************************************************************
   * Returns unexpected syntax error.
   *****************************************************************/

   final FlexQueryException unexpected()
    {
     // Mode 1 is set for literal tokens; a string literal gets its own wording, every other token
     // the quoted lexeme.
     String message = (mode == 1 && node instanceof StringConstant)
                       ? "Unexpected string: %1%" : "Unexpected '%1%'";
     return error(message);
    }


  /*****************************************************************
   * Returns character expected error.
   *****************************************************************/

   final FlexQueryException expected(char ch)
    {
     String message = StringUtils.format("'%1%' expected", String.valueOf(ch));
     // Zero-width span at the end of this token, where the missing character was looked for.
     return new FlexQueryException(message, getSource(), new Span(location.end));
    }


  /*****************************************************************
   * Returns expression context.
   *****************************************************************/

   final ExecutionContext getContext()
    {
     // Requires the lexer's scanner to implement ExecutionContext.
     return (ExecutionContext)lexer.scanner;
    }


  /*********************************************
   * Internal data.
   *********************************************/

  VariableScope lexer;

  /**
   * Stays -1 until the scanner assigns a token kind.
   */
  int mode = -1;
  /**
   * Literal node set by the scanner only for mode 1 tokens (string, number, true, false or null).
   */
  Expression node = null;
  /**
   * Subtype within mode 21: 0 for ==, 1 for !=, 2 for <, 3 for <=, 4 for >, 5 for >=.
   */
  int tokenType;
  String tokenText;
  Span location;

 }
