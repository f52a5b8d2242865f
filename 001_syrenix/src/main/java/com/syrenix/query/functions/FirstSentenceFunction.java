/*
 * Returns the leading sentence of a text for firstSentence. By default, or when recognizeHTML is
 * true, the trimmed text goes through HtmlTextExtractor.extractText, with reproduceHTML defaulting
 * to true; when recognizeHTML is false, a default-locale sentence BreakIterator cuts the text at
 * its first boundary. Both helpers are created on first need and stored on the sharedSelf
 * instance, so clones of the registered object reuse them.
 */
package com.syrenix.query.functions;

import com.syrenix.api.flexquery.ExecutionContext;
import com.syrenix.api.SyreNixException;
import com.syrenix.api.flexquery.FlexQueryRunner;
import com.syrenix.ui.HtmlTextExtractor;

import java.text.BreakIterator;
import com.syrenix.api.flexquery.StringExpression;

/** <pre>
        firstSentence(text),
        firstSentence(text, recognizeHTML),
        firstSentence(text, recognizeHTML, reproduceHTML)
    </pre>
 */

public final class FirstSentenceFunction extends StringExpression {
  static private final String functionName = "firstSentence";

  private HtmlTextExtractor sentenceSplitter = null;
  private BreakIterator sentenceIterator = null;
  // Instance holding the lazily created helpers, shared by all clones.
  private FirstSentenceFunction sharedSelf;

  public FirstSentenceFunction() {
    sharedSelf = this;
  }

  public Object clone() {
    try {
      FirstSentenceFunction clone = (FirstSentenceFunction)super.clone();
      // Keeps each clone pointing at the instance that owns the helpers, so a helper created
      // through any clone is seen by all of them.
      clone.sharedSelf = sharedSelf;
      return clone;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /** Static method for registrating 'firstSentence' flex
    * function with a specified flex query runner.
    * @param qr query runner.
    */
  public static void registerFirstSentence(FlexQueryRunner qr) {
    FirstSentenceFunction me = new FirstSentenceFunction();
    qr.bind(me, functionName, null,
         new Class[] { TYPE_STRING, TYPE_BOOLEAN, TYPE_BOOLEAN },
         new String[] { "text", "recognizeHTML", "reproduceHTML" });
    qr.bind(me, functionName, null,
         new Class[] { TYPE_STRING, TYPE_BOOLEAN },
         new String[] { "text", "recognizeHTML" });
    qr.bind(me, functionName, null,
         new Class[] { TYPE_STRING },
         new String[] { "text" });
  }

  public Object evaluate(ExecutionContext qc)
    throws SyreNixException
  {
    // Trimming happens before the length check, so whitespace-only text returns an empty string
    // without touching either helper.
    String text = ((String)arguments[0].evaluate(qc)).trim();
    if (text.length() > 0)
    {
      if (argCount == 1 || evaluateBoolean(qc, 1))
      {
        HtmlTextExtractor splitter = sharedSelf.sentenceSplitter;
        if (splitter == null)
        {
          sharedSelf.sentenceSplitter = splitter = HtmlTextExtractor.getInstance();
        }
        boolean reproduceHtml = (argCount < 3 || evaluateBoolean(qc, 2));
        text = splitter.extractText(text, reproduceHtml);
      }
      else
      {
        BreakIterator sBreaker = sharedSelf.sentenceIterator;
        if (sBreaker == null)
        {
          sharedSelf.sentenceIterator = sBreaker =
            BreakIterator.getSentenceInstance();
        }
        // setText resets the shared iterator on each call, so no state from earlier text carries
        // over. For "One. Two." first() gives 0 and next() gives 5, yielding "One. "; if there is
        // no further boundary, DONE makes the whole text the result.
        sBreaker.setText(text);
        int start = sBreaker.first();
        int end = sBreaker.next();
        text = text.substring(start, (end != BreakIterator.DONE ? end : text.length()));
      }
    }
    return text;
  }
}
