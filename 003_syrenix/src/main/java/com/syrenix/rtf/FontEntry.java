/*
 * Holds one font-table entry and formats it as an RTF font declaration with a family keyword,
 * charset and pitch chosen from the font name. compareTo orders entries by the family number.
 */
package com.syrenix.rtf;

import com.syrenix.engine.StringUtil;

final class FontEntry implements Comparable
{
    String
        fontName;
    int
        charset;
    int
        family;

    FontEntry(String name, int cset, int typeface)
    {
        fontName = name;
        charset = cset;
        family = typeface;
    }

    public int compareTo(Object obj)
    {
        return family - ((FontEntry)obj).family;
    }

    /**
     * Matching is case-sensitive against the lowercased name, so only lowercase list entries can
     * ever match.
     */
    private boolean containsAny(String t, String[] list)
    {
        int len = list.length;

        while(--len >= 0)
            if(t.indexOf(list[len]) >= 0)
                return true;

        return false;
    }

    public String toString()
    {
        String tag;
        String t = fontName.toLowerCase();

        // The first list that matches wins: a name matching both the sans-serif and monospace
        // lists is written as \fswiss. A name matching no list gets \fnil.
        if(containsAny(t, RtfConstants.SANS_SERIF_FONTS))
            tag = "\\fswiss\\fcharset%1%\\fprq2 %2%";
        else if(containsAny(t, RtfConstants.MONOSPACE_FONTS))
            tag = "\\fmodern\\fcharset%1%\\fprq1 %2%";
        else if(containsAny(t, RtfConstants.SERIF_FONTS))
            tag = "\\froman\\fcharset%1%\\fprq2 %2%";
        else if(containsAny(t, RtfConstants.SYMBOL_FONTS))
            tag = "\\ftech\\fcharset%1%\\fprq2 %2%";
        else
            tag = "\\fnil\\fcharset%1%\\fprq2 %2%";

        return StringUtil.format(tag, String.valueOf(charset), fontName);
    }
}
