/*
 * Turns an arbitrary string into a file-name-like string. Letters, digits and the characters in
 * allowedChars are kept, and every other character becomes a blank. The blanks are then normalized
 * and turned into underscores.
 */
package com.syrenix.builtin.files;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.StringUtils;

public final class MakeFileName extends StringQuery {
    /**
     * Punctuation that survives unchanged besides letters and digits; any other character is
     * replaced.
     */
    private static final String allowedChars = "-~()";

    public static void register(QueryFactory factory) {
        factory.defineDefault("makeFileName", new ArgSpec[] {FunctionArgs.PARAM_S},
            null, new MakeFileName());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String s = (String) args[0].evaluate(context);
        StringBuffer sb = new StringBuffer();
        int length = s.length();
        // Writes exactly one output character per input character, so the text keeps its length
        // until the blanks are normalized; for example, "a/b.c" becomes "a b c".
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (Character.isLetter(c) || Character.isDigit(c) ||
                allowedChars.indexOf(c) >= 0) {
                sb.append(c);
            }
            else {
                sb.append(' '); // replace with a blank
            }
        }

        // Normalize the spaces and turn the remaining ones into underscores.
        return StringUtils.reflowParagraphs(sb.toString()).replace(' ', '_');
    }
}
