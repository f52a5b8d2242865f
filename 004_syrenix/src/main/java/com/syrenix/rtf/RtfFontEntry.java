/*
 * A single font table entry: a name, its charset number and its table index, sorted by index.
 * toString renders the entry body. It picks the family keyword by lowercase substring match
 * against the RtfConstants lists in the order sans, mono, serif, symbol, falling back to \fnil,
 * and uses pitch \fprq1 for mono and \fprq2 otherwise. For example, Courier New with charset 0
 * gives \fmodern\fcharset0\fprq1 Courier New.
 */
package com.syrenix.rtf;

import com.syrenix.ui.StringUtils;

/**
 * Font table entry holding the font name, charset and index.
 */
final class RtfFontEntry implements Comparable {
    String fontName;
    int charset;
    int index;

    RtfFontEntry(String fontName, int charset, int index) {
        this.fontName = fontName;
        this.charset = charset;
        this.index = index;
    }

    public int compareTo(Object x) {
        return this.index - ((RtfFontEntry) x).index;
    }

    private boolean containsAny(String name, String[] terms) {
        for (int i = terms.length; --i >= 0;)
            if (name.indexOf(terms[i]) >= 0)
                return true;
        return false;
    }

    public String toString() {
        String format;
        String resolvedName = fontName.toLowerCase();
        if (containsAny(resolvedName, RtfConstants.SANS_FAMILIES))
            format = "\\fswiss\\fcharset%1%\\fprq2 %2%";
        else if (containsAny(resolvedName, RtfConstants.MONO_FAMILIES))
            format = "\\fmodern\\fcharset%1%\\fprq1 %2%";
        else if (containsAny(resolvedName, RtfConstants.SERIF_FAMILIES))
            format = "\\froman\\fcharset%1%\\fprq2 %2%";
        else if (containsAny(resolvedName, RtfConstants.SYMBOL_FAMILIES))
            format = "\\ftech\\fcharset%1%\\fprq2 %2%";
        else
            format = "\\fnil\\fcharset%1%\\fprq2 %2%";
        return StringUtils.format(format, String.valueOf(charset), fontName);
    }
}
