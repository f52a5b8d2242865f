package com.syrenix.builtin.datetime;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.ArrayUtil;

import java.text.DateFormat;

/**
 * Implements the <code>dateTime</code> function. This function has
 * the following parameters:
 * <ul>
 * <li>(1) stringQuery pattern</li>
 * <li>(2) intQuery/stringQuery dateStyle, intQuery/stringQuery timeStyle</li>
 * </ul>
 */
public final class DateTimeFunction extends StringQuery
{
    /**
     * This routine registers the dateTime() function.
     */
    public static void registerDateTime(QueryFactory qFactory)
    {
        // The null first row allows a call with no arguments. The argument count then picks the
        // default, the pattern, or the style case below.
        qFactory.defineRows("dateTime", new ArgSpec[][] { null,
                                                          { FunctionArgs.PARAM_PATTERN }, 
                                                          { FunctionArgs.PARAM_DATE_STYLE, 
                                                            FunctionArgs.PARAM_TIME_STYLE } }, 
                            null, new DateTimeFunction());
    }

    /**
     * Evaluates this FlexQuery as a string.
     * @param context The evaluation context.
     * @return The formatted current date and time.
     * @throws SyreNixException If error occurred.
     */
    public Object evaluate(ExecutionContext context) throws SyreNixException
    {
        // The format is built before the current time is read, so an invalid pattern or style
        // throws without reading the clock.
        DateFormat format;
        switch (argCount)
        {
            case 1:
                // The pattern and style helpers are shared with format(), so a bad pattern or
                // style gives the same errors there and here.
                String pattern = evalStringArg(context, 0);
                format = FormatFunction.createPatternFormat(pattern);
                break;
            case 2:
                String dateStyle = evalStringArg(context, 0);
                String timeStyle = evalStringArg(context, 1);
                format = FormatFunction.createDateTimeFormat(dateStyle,
                                                             timeStyle);
                break;
            // With no arguments the result is a short date plus a short time in the default
            // locale.
            default:
                format = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                        DateFormat.SHORT);
                break;
        }
        return format.format(ArrayUtil.now());
    }
}
