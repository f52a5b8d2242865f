/*
 * Turns an HTML string into the text of its first sentence, as plain text or as escaped markup
 * that keeps the inline tags. The parser callbacks at the bottom add one HtmlElement per text
 * chunk or tag to the shared elements vector. extractText clears that vector, runs the parser over
 * the string, and then walks the collected elements. Because elements and sentenceBreaker are
 * instance fields reused by every call, calls on one instance must not overlap.
 */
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

/**
 * Extracts and cleans text content from HTML.
 */
public class HtmlTextExtractor extends HTMLEditorKit.ParserCallback {

    private ParserDelegator parser;
    /**
     * Holds the parse result of the current extractText call in document order; it is filled by
     * the callbacks and cleared before and after each extraction.
     */
    private Vector elements = new Vector();
    private BreakIterator sentenceBreaker = null;

    /**
     * Constructs the extractor.
     */
    public HtmlTextExtractor() {
        parser = new ParserDelegator();
        sentenceBreaker = BreakIterator.getSentenceInstance();
    }

    /**
     * Extracts the first sentence of the text from the given HTML.  The text
     * is collected up to the first block tag that follows some non-blank text.
     *
     * @param html The HTML string.
     * @param cleanStartEnd If <code>true</code>, the first sentence is returned
     *   as XML-escaped text together with its non-block tags (any inline tags
     *   still open at the end of the sentence are closed).  Otherwise (if
     *   <code>false</code>), the plain text of the first sentence is returned.
     *
     * @return The extracted and cleaned text.
     */
    public String extractText(String html, boolean cleanStartEnd) {
        // Clearing first makes sure no elements from an earlier call are mixed into this parse.
        elements.clear();
        try {
            parser.parse(new StringReader(html), this, true);
        } catch (IOException e) {
        }

        int size = elements.size();
        StringBuffer s = new StringBuffer();
        boolean foundText = false;
        // The first pass joins the text chunks up to the first block tag that comes after some
        // non-blank text; block tags before any real text are skipped. Example: "<p> </p><p>Hi.
        // Bye</p><p>x" gives " Hi. Bye", because the first </p> is passed over while only blank
        // text has been seen.
        for (int i = 0; i < size; i++) {
            HtmlElement elem = (HtmlElement)elements.get(i);
            if (elem.type == HtmlElement.TEXT) {
                s.append(elem.text);
                if (!foundText) {
                    foundText = StringUtils.isNotBlank(elem.text);
                }
            } else if (elem.tag.isBlock()) {
                if (foundText)
                    break;
            }
        }

        sentenceBreaker.setText(s.toString());
        // next() gives the first sentence boundary after offset 0, so start is the length of the
        // first sentence within s; text with no boundary yields DONE, and start then becomes the
        // whole length.
        int start = sentenceBreaker.next();
        if (start == BreakIterator.DONE)
            start = s.length();

        if (cleanStartEnd) {
            s.setLength(0);
            // When start is 0 the sentence is empty, and the cleared buffer is returned unchanged.
            if (start > 0) {
                // p1 counts plain-text characters emitted so far and lines up with offsets in the
                // first pass, since both passes see the text chunks in the same order; tags counts
                // inline start tags still open.
                int p1 = 0, tags = 0, i = 0;
                scan:
                while (i < size) {
                    HtmlElement elem = (HtmlElement)elements.get(i++);
                    switch (elem.type) {
                        case HtmlElement.TEXT:
                            int d = elem.text.length();
                            // This chunk reaches the sentence end, so only its first start - p1
                            // characters are kept. Example: with p1=5, a 10-character chunk and
                            // start=8, the first 3 characters are emitted and the scan stops.
                            if (p1 + d >= start) {
                                StringUtils.appendEscapedXml(
                                    s, elem.text.substring(0, start - p1), false);
                                break scan;
                            } else {
                                StringUtils.appendEscapedXml(s, elem.text, false);
                                p1 += d;
                            }
                            break;
                        case HtmlElement.START_TAG:
                            if (!elem.tag.isBlock()) {
                                s.append(elem.text);
                                tags++;
                            }
                            break;
                        case HtmlElement.END_TAG:
                            if (!elem.tag.isBlock()) {
                                s.append(elem.text);
                                tags--;
                            }
                            break;
                        case HtmlElement.SIMPLE_TAG:
                            if (!elem.tag.isBlock()) {
                                s.append(elem.text);
                            }
                            break;
                    }
                }

                // close the inline tags still open at the end of the sentence,
                // skipping tags opened and closed after it
                int tags2 = 0;
                // tags2 counts inline tags opened after the sentence end, so their end tags are
                // skipped. Only end tags of tags opened inside the sentence are appended. Example:
                // in "<b>One. <i>x</i> two</b>", the <i>…</i> pair is skipped and </b> is
                // appended, which brings tags to 0.
                while (tags > 0 && i < size) {
                    HtmlElement elem = (HtmlElement)elements.get(i++);
                    switch (elem.type) {
                        case HtmlElement.START_TAG:
                            if (!elem.tag.isBlock()) {
                                tags2++;
                            }
                            break;
                        case HtmlElement.END_TAG:
                            if (!elem.tag.isBlock()) {
                                if (tags2 > 0) {
                                    tags2--;
                                } else {
                                    s.append(elem.text);
                                    tags--;
                                }
                            }
                            break;
                    }
                }
            }
        } else {
            // trim to the end of the first sentence
            s.setLength(start);
        }
        
        // Clearing again drops the references to the parsed elements once the result is built.
        elements.clear();
        return s.toString();
    }

    //-------------------------------------------------------------------------
    // ParserCallback methods:
    //

    public void handleText(char[] data, int pos) {
        elements.add(new HtmlElement(new String(data)));
    }

    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        // HTML, HEAD and BODY start and end tags are never recorded, so they never appear in the
        // output; simple tags are not filtered this way.
        if (t != HTML.Tag.HTML && t != HTML.Tag.HEAD && t != HTML.Tag.BODY) {
            elements.add(new HtmlElement(HtmlElement.START_TAG, t, a));
        }
    }

    public void handleEndTag(HTML.Tag t, int pos) {
        if (t != HTML.Tag.HTML && t != HTML.Tag.HEAD && t != HTML.Tag.BODY) {
            elements.add(new HtmlElement(t));
        }
    }

    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        elements.add(new HtmlElement(HtmlElement.SIMPLE_TAG, t, a));
    }

    //=========================================================================

    /**
     * Represents a piece of text or an HTML start, end or simple tag.
     */
    private static class HtmlElement {

        static final int TEXT = 0;
        static final int START_TAG = 1;
        static final int END_TAG = 2;
        static final int SIMPLE_TAG = 3;

        /**
         * Defaults to TEXT, so the single-string constructor needs no type argument.
         */
        int type = TEXT;
        String text;
        HTML.Tag tag;


        public HtmlElement(String text) {
            this.text = text;
        }

        /**
         * Builds the opening markup, such as <a href="...">. Attributes named IMPLIED are skipped,
         * each value is escaped into double quotes, and a null value gives an empty pair of
         * quotes.
         */
        public HtmlElement(int type, HTML.Tag tag, MutableAttributeSet attrs) {
            this.type = type;
            this.tag = tag;
            StringBuffer s = new StringBuffer();
            s.append('<').append(tag.toString());
            Object att;
            Enumeration atts = attrs.getAttributeNames();
            while (atts.hasMoreElements()) {
                att = atts.nextElement();
                if (att != HTMLEditorKit.ParserCallback.IMPLIED) {
                    s.append(' ').append(att.toString()).append("=\"");
                    Object value = attrs.getAttribute(att);
                    if (value != null) {
                        StringUtils.appendEscapedXml(s, value.toString(), true);
                    }
                    s.append('\"');
                }
            }
            s.append('>');
            this.text = s.toString();
        }

        /**
         * Creates an END_TAG element whose text is the closing markup, such as </b>.
         */
        public HtmlElement(HTML.Tag tag) {
            this.type = END_TAG;
            this.tag = tag;
            this.text = new StringBuffer().append("</").append(tag.toString()).
                append('>').toString();
        }
    }
}
