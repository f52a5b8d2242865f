package com.syrenix.rtf;

import com.syrenix.ui.StringUtils;

/**
 * Font information for Rich Text Format generator.
 */
final class RtfFont implements Comparable {
    /////////////////////////////// instance variables ////////////////////////

    // RTF font name
    String fontName;

    // RTF font character set code
    int charset;

    // RTF font rank
    int rank;

    /////////////////////////////// constructors //////////////////////////////

    RtfFont(final String fontName_, final int charset_, final int rank_) {
        super();
        this.fontName = fontName_;
        this.charset = charset_;
        this.rank = rank_;
    } // constructor

    ////////////////////////////// public methods /////////////////////////////

    /**
     * Compare fonts by rank.
     * @param object_ object to compare with.
     * @return comparison result.
     */
    public int compareTo(final Object object_) {
        // Orders fonts by ascending rank. The subtraction gives the right sign only while the
        // difference of the two ranks fits in an int. The argument must be an RtfFont.
        return this.rank - ((RtfFont)object_).rank;
    } // compareTo

    /**
     * Check if a string s contains at least one string from array 'a'.
     */
    private boolean containsAny(final String s, final String[] a) {
        // Scan order does not matter because any hit returns true. An empty array gives false, and
        // an empty string in the array matches every name.
        for (int i = a.length; --i >= 0; ) {
            if (s.indexOf(a[i]) >= 0) {
                return true;
            } // if
        } // for
        return false;
    } // containsAny

    /**
     * Convert to string.
     * @return RTF text for font table entry.
     */
    @Override
    public String toString() {
        // Matching uses the lowercased name, so table entries must be lowercase to match. The
        // first family that matches wins, in the order swiss, modern, roman, tech. The name is
        // still written in its original case.
        final String name = this.fontName.toLowerCase();
        final String format;

        // determine font family based on font name
        if (this.containsAny(name, RtfConstants.SANS_FONT_NAMES)) {
            format = "\\fswiss\\fcharset%1%\\fprq2 %2%";
        } else
        if (this.containsAny(name, RtfConstants.MONOSPACE_FONT_NAMES)) {
            // Only the modern family gets \fprq1 (fixed pitch); all other families use \fprq2.
            format = "\\fmodern\\fcharset%1%\\fprq1 %2%";
        } else
        if (this.containsAny(name, RtfConstants.SERIF_FONT_NAMES)) {
            format = "\\froman\\fcharset%1%\\fprq2 %2%";
        } else
        if (this.containsAny(name, RtfConstants.SYMBOL_FONT_NAMES)) {
            format = "\\ftech\\fcharset%1%\\fprq2 %2%";
        } else {
            format = "\\fnil\\fcharset%1%\\fprq2 %2%";
        } // if

        // format RTF font entry
        return StringUtils.format(format,
            String.valueOf(this.charset), this.fontName);
    } // toString

} // RtfFont

/*
 * end of file
 */
