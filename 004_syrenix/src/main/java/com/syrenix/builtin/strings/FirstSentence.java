/*
 * Implements "firstSentence", which returns the first sentence of a trimmed text. With HTML
 * recognition on, HtmlTextExtractor does the work. Otherwise a java.text sentence BreakIterator
 * finds the first boundary, and the piece may then be HTML-escaped. Both helpers are created
 * lazily on first use and kept in fields of the registered instance, so later calls reuse them.
 */
package com.syrenix.builtin.strings;

import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.ArgSpec;
import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.flexquery.QueryFactory;
import com.syrenix.api.flexquery.StringQuery;
import com.syrenix.builtin.args.FunctionArgs;
import com.syrenix.ui.HtmlTextExtractor;
import com.syrenix.ui.StringUtils;

import java.text.BreakIterator;

public final class FirstSentence extends StringQuery {
    /**
     * Fetched once from HtmlTextExtractor.getInstance and kept for later evaluations.
     */
    private HtmlTextExtractor sentenceHelper = null;
    /**
     * Reused across calls; setText points it at each new input.
     */
    private BreakIterator sentenceBreaker = null;

    public static void register(QueryFactory factory) {
        ArgSpec flag1 = new ArgSpec("recognizeHTML", BOOLEAN_CLASS);
        ArgSpec flag2 = new ArgSpec("reproduceHTML", BOOLEAN_CLASS);

        factory.defineRows("firstSentence", new ArgSpec[][] {
            {FunctionArgs.PARAM_TEXT, flag1, flag2}, {FunctionArgs.PARAM_TEXT, flag1}, {FunctionArgs.PARAM_TEXT}},
            null, new FirstSentence());
    }

    @Override
    public Object evaluate(ExecutionContext context) throws SyreNixException {
        String s = ((String) args[0].evaluate(context)).trim();
        // An empty trimmed text skips all flag evaluation and is returned as the empty string.
        if (s.length() > 0) { // string is not empty
            // Recognition is on by default only in the one-argument form; otherwise the first flag
            // decides.
            boolean recognizeHTML = (argCount == 1) ? true :
                evalBoolArg(context, 1);
            // Without the third argument, reproduction follows recognition, so firstSentence(t,
            // false) gives plain text with no escaping.
            boolean reproduceHTML = (argCount > 2) ? evalBoolArg(context, 2) :
                recognizeHTML;

            if (recognizeHTML) { // recognize HTML string as input
                if (sentenceHelper == null) {
                    sentenceHelper = HtmlTextExtractor.getInstance();
                }
                s = sentenceHelper.extractText(s, reproduceHTML);
            }
            else {
                if (sentenceBreaker == null) {
                    sentenceBreaker = BreakIterator.getSentenceInstance();
                }
                sentenceBreaker.setText(s);

                int n1 = sentenceBreaker.first();
                // first() gives the start and next() the end of the first sentence; for example,
                // "Hi there. Bye." yields "Hi there. ", with the trailing space included before
                // the next sentence.
                int n2 = sentenceBreaker.next();
                // DONE is handled so that a text with no boundary after the start is returned in
                // full.
                s = s.substring(n1, (n2 != BreakIterator.DONE) ? n2 : s.length());
                if (reproduceHTML) { // escape HTML characters
                    s = StringUtils.escapeHtml(s);
                }
            }
        }
        return s;
    }
}
