package com.syrenix.html;

import com.syrenix.app.StringUtil;
import com.syrenix.output.generator.AbstractFrame;
import com.syrenix.generator.HtmlOutput;

/**
 * HTML frame.
 */
public final class FrameElement extends AbstractFrame {
    /////////////////////////////// constructors //////////////////////////////

    /**
     * Construct HTML frame.
     * @param root_ document root.
     */
    public FrameElement(final HtmlGenerator root_) {
        super(root_);
    } // constructor

    ////////////////////////////// public methods /////////////////////////////

    /* override */ public void write(final HtmlOutput output, final int depth) {
        // Indented by one tab per depth level. An empty source falls back to the document URL, and
        // the name attribute is left out when the name is empty. Both source and name must be
        // non-null.
        final StringBuffer frame = new StringBuffer();

        // open frame tag
        frame.append(StringUtil.repeat("\t", depth));
        frame.append("<FRAME");

        // output source
        StringUtil.appendFormat(frame, " src=\"%1%\"",
            (this.source.length() > 0)? this.source: output.getDocument().getUrl());

        // output frame name
        if (this.name.length() > 0) {
            StringUtil.appendFormat(frame, " name=\"%1%\"", this.name);
        } // if

        // close frame tag
        frame.append('>');
        output.println(frame.toString());
    } // write

} // FrameElement

/*
 * end of file
 */
