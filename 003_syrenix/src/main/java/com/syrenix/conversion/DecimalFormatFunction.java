/*
 * Formats a number argument as text with java.text.DecimalFormat under the name format, taking
 * either the value alone or a value plus a pattern. A missing or blank pattern falls back to a
 * grouped two-decimal pattern. A pattern that DecimalFormat rejects becomes a SyreNixException
 * that quotes it.
 */
package com.syrenix.conversion;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.StringUtils;

import java.text.DecimalFormat;

public final class DecimalFormatFunction extends KeyedFunctionBase {
    private static final String NAME = "format";

    public static void register(FunctionRegistry registry) {
        DecimalFormatFunction instance = new DecimalFormatFunction();
        registry.defineMethodWithDefault(instance, NAME, null, new Class[]{NUMBER_TYPE}, new String[]{"value"});
        registry.defineMethodWithDefault(instance, NAME, null, new Class[]{NUMBER_TYPE, STRING_TYPE}, new String[]{"value", "pattern"});
    }

    public Object evaluate(ExecutionContext context) throws SyreNixException {
        Number number = (Number) arguments[0].evaluate(context);
        // With one argument the empty string is used here, so the blank check below selects the
        // default pattern; in a US locale, 1234.5 then gives 1,234.50.
        String pattern = (argumentCount > 1 ? evaluateString(context, 1) : StringUtils.EMPTY);
        if (StringUtils.isBlank(pattern)) {
            pattern = "#,##0.00";
        }
        try {
            return new DecimalFormat(pattern).format(number);
        } catch (IllegalArgumentException e) {
            throw new SyreNixException(StringUtils.format("Invalid pattern \"%1%\"\n%2%", pattern, e.getMessage()));
        }

    }

}
