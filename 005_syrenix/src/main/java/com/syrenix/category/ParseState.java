package com.syrenix.category;

import com.syrenix.api.flexquery.FlexQueryContext;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.util.Span;
import com.syrenix.ui.StringUtils;

/**
 * A single token read by the tokenizer
 */

final class ParseState
{
    /**
     * The tokenizer that produced this token
     */

    ExpressionTokenizer tokenizer;

    /**
     * Current token type
     */

    int tokenType = -1;

    /**
     * Text of an identifier token
     */

    String text;

    /**
     * Comparison operator kind of a logical operator token
     */

    int operatorKind;

    /**
     * Value of a constant token
     */

    ConstantNode constant = null;

    /**
     * The source location of the token in expression text
     */

    Span location;

    // ---------------------------- Methods -------------------------------------

    /*****************************************************************************
     Construction
    *****************************************************************************/

    ParseState(ExpressionTokenizer tokenizer)
    {
        super();
        // tokenType stays -1 until the tokenizer assigns a type.
        this.tokenizer = tokenizer;
    }

    /*****************************************************************************
     getExpression
    *****************************************************************************/

    final String getExpression()
    {
        return tokenizer.expression;
    }

    /*****************************************************************************
     getTokenText
     Returns expression text of current token
    *****************************************************************************/

    final String getTokenText()
    {
        // location.end must be set, because textOf takes the substring from start to end
        // inclusive.
        return tokenizer.textOf(location);
    }

    /*****************************************************************************
     attachLocation
    *****************************************************************************/

    final FlexQueryException attachLocation(FlexQueryException e)
    {
        // Replaces any location already on the exception with this token's, and returns the same
        // exception so it can be thrown directly.
        e.location = location;
        return e;
    }

    /*****************************************************************************
     errorWithToken
    *****************************************************************************/

    final FlexQueryException errorWithToken(String errorMessage)
    {
        // %1% in the message is replaced with this token's source text.
        errorMessage = StringUtils.format(errorMessage, getTokenText());
        return new FlexQueryException(errorMessage, getExpression(), location);
    }

    /*****************************************************************************
     errorWithCode
    *****************************************************************************/

    final FlexQueryException errorWithCode(String errorMessage, int code)
    {
        errorMessage = StringUtils.format(errorMessage, getTokenText());

        // Append user error description

        String userErrorText = null;
        // With no FlexQueryContext, no user text is added.
        ExecutionContext context = getContext();
        FlexQueryContext user;
        if ((user = context.getFlexQueryContext()) != null)
        {
            // Get user information about the error

            userErrorText = user.getErrorText(code);
        }

        if (StringUtils.isNotBlank(userErrorText))
        {
            // The user text is appended directly, without a separator.
            errorMessage += userErrorText;
        }

        return new FlexQueryException(errorMessage, getExpression(), location, code);
    }

    /*****************************************************************************
     typeMismatchError
     Returns an error with specific message:
     'Incompatible type of operand' with the name of desired type.
    *****************************************************************************/

    final FlexQueryException typeMismatchError(ExpressionNode operand, Class desiredType)
    {
        String errorMessage = StringUtils.format
        (
            "Incompatible type of operand '%1%' in operator '%2%'\nRequired type:  %3%\nFound type:  %4%",
            new String[]
            {
                tokenizer.textOf(operand.sourceLocation).trim(),
                getTokenText(),
                TypeUtil.getTypeName(desiredType),
                TypeUtil.getTypeName(operand.getValueType())
            }
        );
        // The error is located at the operand rather than at the operator token. The operand text
        // is trimmed for the message.
        return new FlexQueryException(errorMessage, getExpression(), operand.sourceLocation);
    }

    /*****************************************************************************
     unexpectedTokenError
    *****************************************************************************/

    final FlexQueryException unexpectedTokenError()
    {
        // A string token's source text already includes its quotes, so it is not wrapped in
        // another pair.
        String errorMessage = (tokenType == 1) && constant.isString()
        ?
        "Unexpected string: %1%"  // Do not quote strings
        :
        "Unexpected '%1%'"
        ;
        return errorWithToken(errorMessage);
    }

    /*****************************************************************************
     expectedCharError
    *****************************************************************************/

    final FlexQueryException expectedCharError(char ch)
    {
        String errorMessage = StringUtils.format("'%1%' expected", String.valueOf(ch));
        // Located at the end of this token, where the character was expected.
        return new FlexQueryException(errorMessage, getExpression(), new Span(location.end));
    }

    /*****************************************************************************
     getContext
    *****************************************************************************/

    final ExecutionContext getContext()
    {
        // The tokenizer's context must also be a ExecutionContext, or this cast throws
        // ClassCastException.
        return (ExecutionContext) tokenizer.context;
    }
}
