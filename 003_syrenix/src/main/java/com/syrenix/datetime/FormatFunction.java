/*
 * Implements format for dates: the first argument is a Date, and any further arguments pick either
 * a pattern or a pair of style names. A null date returns the empty string before any pattern or
 * style is read, so a bad pattern goes unreported in that case. The package-visible helpers below
 * are shared with DateTimeFunction, so changing them affects both functions.
 */
package com.syrenix.datetime;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.compiler.NullType;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.text.DateFormat;
import java.util.Date;

public final class FormatFunction extends KeyedFunctionBase {
    private static final String NAME = "format";

    public static void register(FunctionRegistry registry) {
        FormatFunction instance = new FormatFunction();
        registry.defineMethodWithDefault(instance, NAME, null, new Class[]{DATE_TYPE}, new String[]{"dateTime"});
        registry.defineMethodWithDefault(instance, NAME, null, new Class[]{DATE_TYPE, STRING_TYPE}, new String[]{"dateTime", "pattern"});
        registry.defineMethodWithDefault(instance, NAME, null, new Class[]{DATE_TYPE, STRING_TYPE, STRING_TYPE},
                new String[]{"dateTime", "dateStyle", "timeStyle"});
        // These three overloads put NullType.DateStyle in one or both style positions and register
        // through defineMethod with a trailing 1. They still take three arguments, so evaluate
        // sends them to createFormat just like the string-style form.
        registry.defineMethod(instance, NAME, null, new Class[]{DATE_TYPE, STRING_TYPE, NullType.DateStyle},
                new String[]{"dateTime", "dateStyle", "timeStyle"}, 1);
        registry.defineMethod(instance, NAME, null, new Class[]{DATE_TYPE, NullType.DateStyle, STRING_TYPE},
                new String[]{"dateTime", "dateStyle", "timeStyle"}, 1);
        registry.defineMethod(instance, NAME, null, new Class[]{DATE_TYPE, NullType.DateStyle, NullType.DateStyle},
                new String[]{"dateTime", "dateStyle", "timeStyle"}, 1);
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        Date date = (Date) arguments[0].evaluate(context);
        if (date == null) {
            return StringUtils.EMPTY;
        }
        DateFormat format;
        switch (argumentCount) {
            case 2:
                // With two arguments the second one is a pattern, and it goes through parsePattern
                // so that an invalid pattern raises SyreNixException.
                format = parsePattern((String) arguments[1].evaluate(context));
                break;
            case 3:
                format = createFormat(evaluateString(context, 1), evaluateString(context, 2));
                break;
            default:
                format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                break;
        }
        String value = format.format(date);
        return value;
    }

    /**
     * Builds a format through ArrayUtil.createFormat. Any IllegalArgumentException becomes a
     * SyreNixException whose message quotes the pattern and adds the original message on a new
     * line.
     */
    static DateFormat parsePattern(String pattern) throws SyreNixException {
        try {
            return ArrayUtil.createFormat(8, pattern);
        } catch (IllegalArgumentException e) {
            throw new SyreNixException(StringUtils.format("Invalid pattern \"%1%\"\n%2%", pattern, e.getMessage()));
        }
    }

    /**
     * Both style names are parsed first, so an unknown name fails before any format is built. A
     * date style with no time style gives a date-only format, and the reverse gives a time-only
     * format. When neither is specified, the result is short date and short time.
     */
    static DateFormat createFormat(String dateStyleName, String timeStyleName) throws SyreNixException {
        int dateStyle = parseStyle(dateStyleName);
        int timeStyle = parseStyle(timeStyleName);
        DateFormat result;
        // Integer.MAX_VALUE marks a style that is not specified
        if (dateStyle != Integer.MAX_VALUE) {
            if (timeStyle != Integer.MAX_VALUE) {
                result = DateFormat.getDateTimeInstance(dateStyle, timeStyle);
            } else {
                result = DateFormat.getDateInstance(dateStyle);
            }
        } else {
            if (timeStyle != Integer.MAX_VALUE) {
                result = DateFormat.getTimeInstance(timeStyle);
            } else {
                result = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            }
        }
        return result;
    }

    /**
     * A negative index from ArrayUtil.styleIndex is rejected with a SyreNixException that names
     * the style; any non-negative value is returned unchanged.
     */
    static int parseStyle(String styleName) throws SyreNixException {
        int style = ArrayUtil.styleIndex(styleName);
        if (style < 0) {
            throw new SyreNixException(StringUtils.format("Invalid date/time style \"%1%\"", styleName));
        }
        return style;
    }

}
