/*
 * Wraps a FlexQuery function as an expression node and keeps the call's name and span for error
 * messages. bind either folds the call into a ConstantNode by evaluating it at once, when the
 * function reports itself applicable to the context, or replaces the function with its bound form
 * and returns this node. evaluate runs the function and wraps every failure except EvalException
 * in a FlexQueryException that points at the call. It then checks the result: a null becomes the
 * type's default value or an error, unless the type is non-simple. A non-null value is checked
 * against the declared type when needsTypeCheck is set.
 */
package com.syrenix.expr;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FlexQuery;
import com.syrenix.api.flexquery.FlexQueryException;
import com.syrenix.api.util.Span;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

/** This class represents a function call expression.*/
public final class FunctionCallExpression extends Expression
{
    private String functionName;
    private Span position;
    private FlexQuery function;
    private Class resultType;
    /**
     * Both flags stay false for simple result types, so those results never get the instance check
     * and a null is replaced by a default value.
     */
    private boolean needsTypeCheck = false, skipNullCheck = false;

    FunctionCallExpression(Span range, ParseState state, FlexQuery func)
    {
        super(range);
        functionName = state.text;
        position = state.span;
        function = func;
        resultType = function.getResultType();
        // The inherited name holds the parse source, which bind uses as the source of its errors.
        name = state.getSource();

        if (!QueryTypes.isSimpleType(resultType)) {
            // The instance check runs only for non-simple result types that are not subtypes of
            // OBJECT_CLASS; a null from a non-simple type is returned unchecked.
            needsTypeCheck = !OBJECT_CLASS.isAssignableFrom(resultType);
            skipNullCheck = true;
        }
    }

    public FlexQuery getFunction() {
        return function;
    }

    public Class getResultType() {
        return resultType;
    }

    /** Folds the call into a constant when the function is applicable, otherwise binds the function. */
    public FlexQuery bind(ExecutionContext context) throws FlexQueryException
    {
        if (function.isApplicable(context)) {

            try {
                // The call is evaluated now and its value and declared type are frozen into a
                // constant node, which replaces this node.
                return new ConstantNode(range, evaluate(context), resultType);
            }
            catch(SyreNixException exc) {
                throw new FlexQueryException(exc, position);
            }
        }

        try {
            // The bound function replaces the field, so later evaluations of this node call the
            // bound form.
            function = function.bind(context);
        }
        catch(FlexQueryException e) {
            String s = StringUtils.format("Wrong function call '%1%'", functionName);
            // The inner error's own span is kept when it has one; otherwise the span of the call
            // name is used.
            throw new FlexQueryException(s, name, (e.source != null ? e.source : position), e);
        }
        catch(Throwable e) {
            String s = StringUtils.format("Wrong function call '%1%'", functionName);
            throw new FlexQueryException(s, name, position, e);
        }
        return this;
    }

    public Object evaluate(ExecutionContext context) throws FlexQueryException
    {
        Object result;

        try {
            result = function.evaluate(context);
        }
        catch(EvalException e) {
            throw e; // rethrown as is, not re-packaged
        }
        catch(SyreNixException exc) {
            String s = StringUtils.format("When executing function '%1%'", functionName);
            throw new FlexQueryException(s, null, position, exc);
        }
        catch(Throwable e)
        {
            String s = StringUtils.format("When executing function '%1%'", functionName);
            throw new FlexQueryException(s, null, position, e);
        }

        if (result == null)
        {
            if (skipNullCheck)
                return null;

            // A null from a simple result type becomes that type's default; the error below is
            // raised only when no default exists.
            result = QueryTypes.getDefaultValue(resultType);
            if (result == null)
            {
                StringBuffer sb = new StringBuffer();
                StringUtils.substitutePlaceholder(sb, "When executing function '%1%'", functionName);
                sb.append(":\n");
                StringUtils.substitutePlaceholder(sb, "Null result returned.\nNull is not allowed for '%1%' result type.", QueryTypes.getTypeName(resultType));
                throw new FlexQueryException(sb.toString(), null, position);
            }
        }
        else if (needsTypeCheck)
        {
            if (!resultType.isInstance(result))
            {
                StringBuffer sb = new StringBuffer();
                StringUtils.substitutePlaceholder(sb, "When executing function '%1%'", functionName);
                sb.append(":\n");
                // The expected type comes from QueryTypes' type name, and the returned type comes
                // from the runtime class name.
                StringUtils.substitutePlaceholders(sb,
                                    "Wrong function result type.\nExpected result type: '%1%'\nReturned result type: '%2%'",
                                     QueryTypes.getTypeName(resultType), ArrayUtil.className(result.getClass(), true));
                throw new FlexQueryException(sb.toString(), null, position);
            }
        }

        return result;
    }
}
