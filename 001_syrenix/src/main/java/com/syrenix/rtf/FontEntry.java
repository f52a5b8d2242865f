/*
 * Holds one RTF font table entry and renders its definition. The lowercased name is matched by
 * substring against the sans, monospace, serif and symbol name lists in that order, and the first
 * match picks the RTF family and pitch. Charset and the original name are then filled in. Entries
 * sort in ascending order value.
 */
package com.syrenix.rtf;

import com.syrenix.ui.StringUtils;

/*package*/ final class FontEntry implements Comparable {
    String name;
    int charset;
    int order;

    FontEntry(String name, int charset, int index) {
        this.name = name;
        this.charset = charset;
        this.order = index;
    }

    public int compareTo(Object object) {
        return order - ((FontEntry)object).order;
    }

    private boolean containsAny(String s, String[] substrings) {
        for (int i = substrings.length; --i >= 0; ) {
            if (s.indexOf(substrings[i]) >= 0)
                return true;
        }
        return false;
    }

    public String toString() {
        String fname = name.toLowerCase();
        String def;

        if (containsAny(fname, RtfConstants.SANS_FONT_NAMES))
            def = "\\fswiss\\fcharset%1%\\fprq2 %2%";
        else if (containsAny(fname, RtfConstants.MONOSPACE_FONT_NAMES))
            def = "\\fmodern\\fcharset%1%\\fprq1 %2%";
        else if (containsAny(fname, RtfConstants.SERIF_FONT_NAMES))
            def = "\\froman\\fcharset%1%\\fprq2 %2%";
        else if (containsAny(fname, RtfConstants.SYMBOL_FONT_NAMES))
            def = "\\ftech\\fcharset%1%\\fprq2 %2%";
        else
            def = "\\fnil\\fcharset%1%\\fprq2 %2%";

        return StringUtils.format(def, String.valueOf(charset), name);
    }
}
