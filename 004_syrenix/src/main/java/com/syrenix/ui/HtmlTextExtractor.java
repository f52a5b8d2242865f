package com.syrenix.ui;

import java.io.IOException;
import java.io.StringReader;
import java.text.BreakIterator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

// A helper class that extracts the first sentence from HTML content.
public class HtmlTextExtractor extends HTMLEditorKit.ParserCallback
{
  // Singleton instance.
  private static HtmlTextExtractor instance = null;

  private ParserDelegator parser;
  /**
   * Filled by the parser callbacks during extractText and cleared before and after each call. The
   * single shared instance reuses this list, so one call must finish before the next starts.
   */
  private Vector /*<HtmlToken>*/ tokens = new Vector();
  private BreakIterator sentenceBreaker = null;

  // Creates this extractor.
  private HtmlTextExtractor() {
    parser = new ParserDelegator();
    sentenceBreaker = BreakIterator.getSentenceInstance();
  }

  // Returns the singleton instance.
  public static HtmlTextExtractor getInstance() {
    if (instance == null)
      instance = new HtmlTextExtractor();
    return instance;
  }

  // Extracts the first sentence of the specified HTML content. If the
  // collapse flag is false, the plain text of that sentence is
  // returned. If it is true, the sentence is returned as HTML with
  // escaped text and its inline tags, and inline tags left open at
  // the end of the sentence are closed.
  public String extractText(String html, boolean collapse) {
    // Start fresh
    tokens.clear();

    // Parse the HTML.
    try { parser.parse(new StringReader(html), this, true); }
    catch(IOException e) { } //should not happen

    // Construct text.
    int count = tokens.size();
    StringBuffer text = new StringBuffer();

    // Extract plain text. Once text was seen, a BR adds a line break,
    // a heading adds a space, and any other flow-breaking tag stops.
    boolean firstSentence = false; //did we already encounter text
    for (int i = 0; i < count; i++) {
      HtmlToken token = (HtmlToken) tokens.get(i);
      if (token.kind == HtmlToken.TEXT) {
        text.append(token.text);
        if (!firstSentence)
          firstSentence = StringUtils.isNotBlank(token.text);
      }
      else if (token.tag.breaksFlow() && firstSentence) {
        if (token.tag == HTML.Tag.BR)
          text.append('\n');
        else if (token.isHeading()) {
          // firstSentence is true only after non-blank text was appended, so the buffer is never
          // empty here.
          if (!Character.isWhitespace(text.charAt(text.length() - 1)))
            text.append(' ');
          // Further flow-breaking tags are ignored until non-blank text follows, so consecutive
          // headings add at most one space.
          firstSentence = false;
        }
        else
          break;
      }
    }

    // Find index of first sentence break that is > 0.
    sentenceBreaker.setText(text.toString());
    // posSentence is an offset into the plain text built above, which the collapse pass must track
    // with textPosition.
    int posSentence = sentenceBreaker.next();
    // Empty text also yields DONE, giving 0, which the collapse branch treats as no text.
    if (posSentence == BreakIterator.DONE)
      posSentence = text.length(); //no sentence breaks

    // Construct minimal HTML from tokens.
    if (collapse) {
      // Reset text.
      text.setLength(0);

      // Skip if no text.
      if (posSentence > 0) {
        // Process remaining text and tags.
        boolean trailingSpace = false; //last text did not end with whitespace
        // Inline start tags copied minus inline end tags copied; whatever remains is closed after
        // the main loop.
        int htmlTagNestingDepth = 0; //inside non-blocking tags
        int textPosition = 0; //position in text string
        boolean seenText = false; //non-blank text since start or last heading, as in the plain pass
        int i;
        // i is declared outside so the closing loop resumes at the token after the one where this
        // loop stopped.
        mainLoop: for (i = 0; i < count;) {
          HtmlToken token = (HtmlToken) tokens.get(i++);
          switch (token.kind) {
            case HtmlToken.TEXT: {
              int textLength = token.text.length();
              // The token that reaches the break is cut. For example, with textPosition 10,
              // posSentence 14 and text "abc. Def", the first 4 characters "abc." are kept.
              if (textPosition + textLength >= posSentence) {
                // Append prefix of text up to the sentence break and stop processing.
                String suffix = token.text.substring(0, posSentence - textPosition);
                StringUtils.appendEscapedXml(text, suffix, false);
                break mainLoop; //done
              }

              // Safe to fully process text.
              if (textLength > 0)
                trailingSpace = !Character.isWhitespace(
                  token.text.charAt(textLength - 1));

              // Append the text.
              StringUtils.appendEscapedXml(text, token.text, false);
              textPosition += textLength;
              if (!seenText)
                seenText = StringUtils.isNotBlank(token.text);
              break;
            }

            case HtmlToken.START_TAG: {
              // Block tags are not copied. They become one space, counted in textPosition so
              // offsets keep pace with posSentence.
              if (token.tag.breaksFlow()) { //emulate line break
                if (token.isHeading())
                  seenText = false;
                if (trailingSpace) {
                  text.append(' ');
                  ++textPosition;
                  trailingSpace = false;
                }
              }
              else {
                text.append(token.text);
                ++htmlTagNestingDepth;
              }
              break;
            }

            case HtmlToken.END_TAG: {
              if (!token.tag.breaksFlow()) {
                text.append(token.text);
                --htmlTagNestingDepth;
              }
              else if (token.isHeading()) { //the plain pass added a space here
                if (trailingSpace) {
                  text.append(' ');
                  ++textPosition;
                  trailingSpace = false;
                }
                seenText = false;
              }
              break;
            }

            case HtmlToken.SIMPLE_TAG: {
              // Handle line break.
              if (token.tag.breaksFlow()) {
                // BR is copied and counts as one character when the plain-text pass appended a
                // '\n' for it.
                if (token.tag == HTML.Tag.BR) {
                  text.append(token.text);
                  if (seenText)
                    ++textPosition;
                  trailingSpace = false;
                }
                else { //emulate line break
                  if (trailingSpace) {
                    text.append(' ');
                    ++textPosition;
                    trailingSpace = false;
                  }
                }
              }
              else
                text.append(token.text);
              break;
            }
          }
        }

        // Close non-block tags still open, skipping nested pairs that follow.
        int skippedDepth = 0;
        // Inline tags opened after the break raise skippedDepth, so their own end tags are not
        // copied. Other end tags close the still-open tags. If tokens run out first, those tags
        // stay open.
        for (; htmlTagNestingDepth > 0 && i < count;) {
          HtmlToken token = (HtmlToken) tokens.get(i++);
          switch (token.kind) {
            case HtmlToken.START_TAG: {
              if (!token.tag.isBlock())
                ++skippedDepth;
              break;
            }

            case HtmlToken.END_TAG: {
              if (!token.tag.isBlock()) {
                if (skippedDepth > 0)
                  --skippedDepth;
                else {
                  text.append(token.text);
                  --htmlTagNestingDepth;
                }
              }
              break;
            }
          }
        }
      }
    }
    else
     text.setLength(posSentence);

    // Dropping the tokens keeps parsed content from being held between calls.
    tokens.clear(); //save memory
    return text.toString();
  }

  // Converts the content of the specified tag and attributes object
  // into an HTML start tag, including angle brackets.
  public static String toStartTag(HTML.Tag tag, MutableAttributeSet attributes) {
    // Start tag.
    StringBuffer code = new StringBuffer();
    code.append('<').append(tag.toString());

    // Append attributes.
    for (Enumeration e = attributes.getAttributeNames(); e.hasMoreElements();) {
      Object name = e.nextElement();
      // IMPLIED is a parser marker, not a real attribute, so it is never written out. A null value
      // is written as "".
      if (name != HTMLEditorKit.ParserCallback.IMPLIED) {
        code.append(' ').append(name.toString()).append("=\"");
        Object value = attributes.getAttribute(name);
        if (value != null)
          StringUtils.appendEscapedXml(code, value.toString(), true);
        code.append('"');
      }
    }
    code.append('>');
    return code.toString();
  }

  // Converts the specified tag into an  HTML end tag (including
  // angle brackets).
  public static String toEndTag(HTML.Tag tag) {
    StringBuffer code = new StringBuffer();
    code.append("</").append(tag.toString()).append('>');
    return code.toString();
  }

  // HTML ParserCallback overrides.

  public void handleText(char[] data, int pos) {
    // One TEXT token per callback, so adjacent text can arrive as several tokens.
    tokens.add(new HtmlToken(new String(data)));
  }

  public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
    // HTML, HEAD and BODY tags are never recorded, so they are neither copied into the output nor
    // counted in the nesting depth.
    if (tag != HTML.Tag.HTML && tag != HTML.Tag.HEAD && tag != HTML.Tag.BODY)
      tokens.add(new HtmlToken(HtmlToken.START_TAG, tag, attributes));
  }

  public void handleEndTag(HTML.Tag tag, int pos) {
    if (tag != HTML.Tag.HTML && tag != HTML.Tag.HEAD && tag != HTML.Tag.BODY)
      tokens.add(new HtmlToken(tag));
  }

  public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
    tokens.add(new HtmlToken(HtmlToken.SIMPLE_TAG, tag, attributes));
  }

  // Members

  private static class HtmlToken {
    // Kind of token.
    static final int TEXT = 0;
    static final int START_TAG = 1;
    static final int END_TAG = 2;
    static final int SIMPLE_TAG = 3;

    int kind;
    String text;
    HTML.Tag tag;

    HtmlToken(String text) {
      this.kind = TEXT;
      this.text = text;
    }

    /**
     * Start and simple tags both keep their rendered start tag as text.
     */
    HtmlToken(int kind, HTML.Tag tag, MutableAttributeSet attributes) {
      this.kind = kind;
      this.tag = tag;
      text = toStartTag(tag, attributes);
    }

    HtmlToken(HTML.Tag tag) {
      this.kind = END_TAG;
      this.tag = tag;
      this.text = toEndTag(tag);
    }

    boolean isHeading() {
      return (tag == HTML.Tag.H1) || (tag == HTML.Tag.H2) ||
             (tag == HTML.Tag.H3) || (tag == HTML.Tag.H4) ||
             (tag == HTML.Tag.H5) || (tag == HTML.Tag.H6);
    }
  }
}
