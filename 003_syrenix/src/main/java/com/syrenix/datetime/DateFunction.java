/*
 * Exposes date, with no argument or with one pattern string, and returns the current moment from
 * ArrayUtil.now as text. A non-blank pattern is turned into a format by ArrayUtil.createFormat. If
 * that call rejects the pattern with IllegalArgumentException, the error is reported as a
 * SyreNixException quoting the pattern. Otherwise the locale's short date style is used.
 */
package com.syrenix.datetime;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.ArrayUtil;
import com.syrenix.ui.StringUtils;

import java.text.DateFormat;
import java.util.Date;

public final class DateFunction extends KeyedFunctionBase {
    private static final String NAME = "date";

    public static void register(FunctionRegistry registry) {
        DateFunction instance = new DateFunction();
        registry.defineMethodWithDefault(instance, NAME, null, null, null);
        registry.defineMethodWithDefault(instance, NAME, null, new Class[]{STRING_TYPE}, new String[]{"pattern"});
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        Date date = ArrayUtil.now();
        String pattern;
        if (argumentCount > 0) {
            pattern = (String) arguments[0].evaluate(context);
            // A blank pattern is not an error: it falls through to the short date format below,
            // giving the same result as calling date with no argument.
            if (StringUtils.isNotBlank(pattern)) {
                try {
                    return ArrayUtil.createFormat(6, pattern).format(date);
                } catch (IllegalArgumentException e) {
                    throw new SyreNixException(StringUtils.format("Invalid pattern \"%1%\"\n%2%", pattern, e.getMessage()));
                }
            }
        }
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }


}
