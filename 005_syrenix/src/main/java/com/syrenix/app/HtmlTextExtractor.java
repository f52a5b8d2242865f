package com.syrenix.app;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * A helper class for extracting text from an HTML document.
 * Block and flow-breaking tags become a separating space;
 * other tags are rendered by com.syrenix.ui.HtmlTextExtractor.
 */

public class HtmlTextExtractor extends HTMLEditorKit.ParserCallback {
    /**
     * One shared instance holds buffer and needsSpace for the call in progress, so extractText
     * calls must not overlap.
     */
    private static HtmlTextExtractor instance = null;
    private ParserDelegator parser = new ParserDelegator();
    // Instance fields
    private StringBuffer buffer;
    private boolean needsSpace;

    private HtmlTextExtractor() {
        super();
    }

    /**
     * Gets the singleton instance of this class.
     *
     * @return The instance.
     */

    public static HtmlTextExtractor getInstance() {
        return (instance == null) ? instance = new HtmlTextExtractor() : instance;
    }

    /**
     * Extracts the text from the specified HTML input.
     *
     * @param input the HTML document.
     *
     * @return the text.
     */

    public String extractText(String input) {
        buffer = new StringBuffer();
        // Reset so a space pending from the previous call is not carried into this one.
        needsSpace = false;
        try {
            // true makes the parser ignore any charset declared in the document, since the input
            // is already characters.
            parser.parse(new StringReader(input), this, true);
        }
        catch (IOException e) {
            // On an IOException the text gathered so far is returned.
            ; /* nop */
        }
        String output = buffer.toString();
        buffer = null;
        return output;
    }

    @Override
    public void handleText(char[] text, int position) {
        // Empty text leaves a pending space in place for the next text.
        if (text.length > 0) {
            if (needsSpace) {
                // No space is added when the text already starts with whitespace, but the pending
                // flag is cleared either way.
                if (!Character.isWhitespace(text[0]))
                    buffer.append(' ');
                needsSpace = false;
            }
            buffer.append(text);
        }
    }

    @Override
    public void handleStartTag(HTML.Tag tag, MutableAttributeSet attrSet,
                               int position) {
        // Block and flow-breaking tags only set the flag, so several in a row still give one
        // space, and none when no text follows.
        if (tag.isBlock() || tag.breaksFlow())
            needsSpace = true;
        else
            buffer.append(com.syrenix.ui.HtmlTextExtractor.toStartTag(tag, attrSet));
    }

    // Called by the parser.

    @Override
    public void handleEndTag(HTML.Tag tag, int position) {
        if (tag.isBlock() || tag.breaksFlow())
            needsSpace = true;
        else
            buffer.append(com.syrenix.ui.HtmlTextExtractor.toEndTag(tag));
    }

    @Override
    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attrSet,
                                int position) {
        // Tags without content, such as br, follow the same rule as start tags.
        if (tag.isBlock() || tag.breaksFlow())
            needsSpace = true;
        else
            buffer.append(com.syrenix.ui.HtmlTextExtractor.toStartTag(tag, attrSet));
    }
}
