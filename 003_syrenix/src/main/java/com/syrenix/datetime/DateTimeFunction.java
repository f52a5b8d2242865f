/*
 * Exposes dateTime with three overloads and formats the current moment from ArrayUtil.now,
 * choosing the DateFormat by argument count. It reuses FormatFunction's pattern and style helpers,
 * so pattern errors and style names behave exactly as they do for date formatting there.
 */
package com.syrenix.datetime;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.ArrayUtil;

import java.text.DateFormat;
import java.util.Date;

public final class DateTimeFunction extends KeyedFunctionBase {
    private static final String NAME = "dateTime";

    public static void register(FunctionRegistry registry) {
        DateTimeFunction instance = new DateTimeFunction();
        registry.defineMethodWithDefault(instance, NAME, null, null, null);
        registry.defineMethodWithDefault(instance, NAME, null, new Class[]{STRING_TYPE}, new String[]{"pattern"});
        registry.defineMethodWithDefault(instance, NAME, null, new Class[]{STRING_TYPE, STRING_TYPE}, new String[]{"dateStyle", "timeStyle"});
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        DateFormat format;
        // The count mirrors the registered overloads. One argument means a pattern, two mean a
        // date style then a time style, and zero falls to the default short date and short time
        // format.
        switch (argumentCount) {
            case 1:
                format = FormatFunction.parsePattern(evaluateString(context, 0));
                break;
            case 2:
                format = FormatFunction.createFormat(evaluateString(context, 0), evaluateString(context, 1));
                break;
            default:
                format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                break;
        }
        Date date = ArrayUtil.now();
        String value = format.format(date);
        return value;
    }

}
