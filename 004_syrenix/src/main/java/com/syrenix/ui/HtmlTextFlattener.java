/*
 * Turns a small HTML string into plain text by running the Swing HTML parser with this object as
 * its callback. Text is appended to a buffer as it arrives. Block and flow-breaking tags become at
 * most one space before the next text, while other tags are appended in the form built by
 * HtmlTextExtractor.toStartTag and toEndTag. One shared instance is handed out; each extractText
 * call starts a fresh buffer and drops it when done.
 */
package com.syrenix.ui;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Extracts plain text from simple HTML
 */
public class HtmlTextFlattener
    extends HTMLEditorKit.ParserCallback
{
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static HtmlTextFlattener instance = null;      

    public static HtmlTextFlattener getInstance() {
        if (instance == null) {
            instance = new HtmlTextFlattener();
        }
        
        return instance;
    }
    
    /**
     * The parser
     */
    private ParserDelegator parser;
        
    private HtmlTextFlattener() {
    	parser = new ParserDelegator();
    }
           
    public String extractText(String text) {
	    this.text = new StringBuffer();
	    pendingSpace = false;   
	    
	    try {
	        // The third argument makes the parser ignore any charset declaration in the text.
	        parser.parse(new StringReader(text), this, true);
	    }
	    catch (IOException x) {
	    }
	    
	    // On an IOException the text gathered so far is still returned.
	    String result = this.text.toString();
	    this.text = null;
	   
	    return result;
    }
    
    /**
     * The buffer to store the output text
     */
    private StringBuffer text;
    
    /**
     * Set by a block tag and consumed by the next non-empty text, so several such tags in a row
     * still give one space: "a", <br>, <br>, "b" gives "a b".
     */
    private boolean pendingSpace;
    
    public void handleText(char data[], int pos) {
        if (data.length > 0) {
        	if (pendingSpace) {
        		// No space is added when the text already starts with whitespace.
        		if (!Character.isWhitespace(data[0])) {
        			text.append(' ');
        		}
        		
        		pendingSpace = false;
        	}
            
        	text.append(data);
        }
    }    
    
    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
    	if (t.isBlock() || t.breaksFlow()) {
            pendingSpace = true;
        }
        else {
        	text.append(HtmlTextExtractor.toStartTag(t, a));
        }
    }    
    
    public void handleEndTag(HTML.Tag t, int pos) {
    	if (t.isBlock() || t.breaksFlow()) {
            pendingSpace = true;
        }
        else {
        	text.append(HtmlTextExtractor.toEndTag(t));
        }
    }

    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
    	if (t.isBlock() || t.breaksFlow()) {
            pendingSpace = true;
        }
        else {
        	text.append(HtmlTextExtractor.toStartTag(t, a));
        }
    }    
    
}
