package com.syrenix.string;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.FunctionRegistry;
import com.syrenix.api.flexquery.KeyedFunctionBase;
import com.syrenix.ui.StringUtils;

/**
 * Function collapsing whitespace in the source string.
 * <ul>
 * <li><code>collapseSpaces(String)</code> - collapses spaces with trimming
 *     enabled at both ends of the string.</li>
 * <li><code>collapseSpaces(String,boolean)</code> - same as
 *     <code>collapseSpaces(String)</code>, except that the second parameter
 *     specifies trimming for both ends of the string.</li>
 * <li><code>collapseSpaces(String,boolean,boolean)</code> - same as
 *     <code>collapseSpaces(String, boolean)</code> except that the second
 *     parameter specifies trimming for the leading end, and third parameter
 *     specifies same for trailing end of the string.</li>
 * </ul>
 * Type: String.<br>
 * Parameters: String[,boolean[,boolean]].<br>
 * Signature: (collapseSpaces(String):String) or
 *            (collapseSpaces(String,boolean):String) or
 *            (collapseSpaces(String,boolean,boolean):String).
 */
public class CollapseSpaces
extends KeyedFunctionBase {
    /** Name of the function: <code>collapseSpaces()</code>. */
    private final static String COLLAPSE_SPACES_NAME = "collapseSpaces";
    
    /** Registers <code>collapseSpaces(String):String</code>,
        <code>collapseSpaces(String,boolean):String</code> and
        <code>collapseSpaces(String,boolean,boolean):String</code>
        functions. */
    public static void registerCollapseSpaces(FunctionRegistry freg) {
        // Each arity gets its own instance. The one- and two-argument forms override evaluate, so
        // evaluateBoolean is never asked for an argument that is absent.
        CollapseSpaces func = new CollapseSpaces() {
            public final Object evaluate(ExecutionContext ctx)
            throws SyreNixException {
                // With one argument, both ends are always trimmed.
                return StringUtils.reflowParagraphs(
                    (String) arguments[0].evaluate(ctx), true, true);
            }
        };
        freg.defineMethodWithDefault(func, COLLAPSE_SPACES_NAME, null,
            new Class[] {STRING_TYPE}, new String[] {"s"});

        func = new CollapseSpaces() {
            public final Object evaluate(ExecutionContext ctx)
            throws SyreNixException {
                String s = (String) arguments[0].evaluate(ctx);
                boolean trim = evaluateBoolean(ctx, 1);
                // The single flag is evaluated once and applied to both ends.
                return StringUtils.reflowParagraphs(s, trim, trim);
            }
        };
        freg.defineMethodWithDefault(func, COLLAPSE_SPACES_NAME, null,
            new Class[] {STRING_TYPE, BOOLEAN_TYPE}, new String[] {"s", "trim"});

        // The three-argument form uses the base evaluate, with separate leading and trailing
        // flags.
        func = new CollapseSpaces();
        freg.defineMethodWithDefault(func, COLLAPSE_SPACES_NAME, null,
            new Class[] {STRING_TYPE, BOOLEAN_TYPE, BOOLEAN_TYPE},
            new String[] {"s", "trimLeft", "trimRight"});
    }

    /**
     * This reads three arguments and is reached only through the three-argument registration. The
     * other two forms override it.
     */
    public Object evaluate(ExecutionContext ctx)
    throws SyreNixException {
        return StringUtils.reflowParagraphs((String) arguments[0].evaluate(ctx),
            evaluateBoolean(ctx, 1), evaluateBoolean(ctx, 2));
    }
}
