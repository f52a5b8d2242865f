package com.syrenix.html;

import com.syrenix.template.SyreNixTemplate;
import com.syrenix.ui.StringUtils;
import com.syrenix.settings.BaseElement;
import com.syrenix.settings.TypedSettings;

import java.awt.Color;

/**
 * This class provides access to HTML styles related to character font<br>
 * This class is not intended to be used directly by user.
 */
final class CssFontBuilder extends NameRegistry {

    // Whether font sizes are generated relative to the current default size:
    private boolean relativeSize = false;

    // Font's default size in points (default 10.0):
    private float defaultFontSize;
    // Font's current default size in points:
    float currentFontSize;

    /**
     * The default constructor
     */
    CssFontBuilder() {
        super("f");
    }

    /**
     * Initializes the builder
     */
    void init(boolean relativeSize, SyreNixTemplate template) {
        // The forced call below writes every font property for "f1". With relativeSize it also
        // sets the default and current sizes to the template font size, replacing the 10.0 set
        // here.
        this.relativeSize = relativeSize;
        defaultFontSize = (float) 10.0; // default size for all fonts
        currentFontSize = (float) 10.0;
        // Define a unique default style class for the global default font:
        register("f1",
                toCss(new BaseElement(template), true));
    }

    /**
     * Restores the default font size as the current font size
     * and returns the previous current font size
     */
    float restoreFontSize() {
        // The previous size is returned so the caller can put it back later.
        float last = currentFontSize;
        currentFontSize = defaultFontSize;
        return last;
    }

    /**
     * Returns the generic family style ('monospace', 'serif', 'sans-serif') for the
     * specified font family (or <CODE>null</CODE>).
     */
    private String toGenericFamily(String family) {
        // The checks run in a fixed order and the first list that matches wins, so a name matching
        // several lists gets "monospace" before "sans-serif" before "serif".
        String s = family.toLowerCase();
        if (StringUtils.containsAny(s, HtmlConstants.MONOSPACE_FONTS)) {
            return "monospace";
        }
        if (StringUtils.containsAny(s, HtmlConstants.SANS_SERIF_FONTS)) {
            return "sans-serif";
        }
        if (StringUtils.containsAny(s, HtmlConstants.SERIF_FONTS)) {
            return "serif";
        }
        return null;
    }

    /**
     * Appends the CSS attributes derived from font settings<br>
     * @param force - if set to <code>true</code>, the method will append
     *     the font style attributes even if they are not set explicitly,
     *     and (with relative sizes) takes the font size as the default one.
     */
    StringBuffer appendFont(StringBuffer sb, TypedSettings ts, boolean force) {
        // Font family:
        if (ts.isEnabled(34603009) || force) {
            String family = ts.getString(34603009);
            // Use a default font as the last resort:
            if (family == null) {
                family = ts.getString(219152385);
            }
            // A family with no generic match is written alone, with no fallback family.
            String generic = toGenericFamily(family);
            HtmlGenerator.appendSeparator(sb);
            if (generic != null) {
                sb.append(StringUtils.format("font-family: \"%1%\", %2%", family, generic));
            }
            else {
                sb.append(StringUtils.format("font-family: \"%1%\"", family));
            }
        }
        // Point size:
        float fontSize = ts.getFloat(34668545);
        // In relative mode a forced call only records the size and writes no font-size. Other
        // calls write the size as a percentage of currentFontSize, truncated: 12pt over 10pt gives
        // 120%, and 8.5pt gives 85%. A result of exactly 100% is left out.
        if (relativeSize) {
            if (force) { // set default size
                defaultFontSize = fontSize;
                currentFontSize = fontSize;
            }
            else {
                int percent = (int) (fontSize * 100 / currentFontSize);
                if (percent != 100) {
                    HtmlGenerator.appendSeparator(sb); // only if font-size is appended
                    sb.append(StringUtils.format("font-size: %1%%", String.valueOf(percent)));
                }
            }
        }
        else {
            // An absolute size is always written, even without force. In this mode the CSS is
            // never empty, so toCssOrDefault then never returns "f1".
            HtmlGenerator.appendSeparator(sb);
            sb.append(StringUtils.format("font-size: %1%pt", StringUtils.floatToString(fontSize)));
        }
        if (ts.isEnabled(34734082) || force) {
            boolean italic = ts.getBoolean(34734082);
            HtmlGenerator.appendSeparator(sb);
            sb.append(StringUtils.format("font-style: %1%", (italic ? "italic" : "normal")));
        }
        if (ts.isEnabled(34734081) || force) {
            boolean bold = ts.getBoolean(34734081);
            HtmlGenerator.appendSeparator(sb);
            sb.append(StringUtils.format("font-weight: %1%", (bold ? "bold" : "normal")));
        }
        // Supporting font underline:
        if (ts.isEnabled(35651585) || ts.isEnabled(35651586) || force) {
            // Font underline:
            HtmlGenerator.appendSeparator(sb);
            // Underline and line-through are written together in one property. When neither is
            // set, "none" is written explicitly.
            sb.append("text-decoration:");
            boolean underline = ts.getBoolean(35651585);
            boolean strike = ts.getBoolean(35651586);
            if (underline || strike) {
                if (underline) {
                    sb.append(' ').append("underline");
                }
                if (strike) {
                    sb.append(' ').append("line-through");
                }
            }
            else {
                // Explicitly turning off both properties:
                sb.append(' ').append("none");
            }
        }
        // Supporting font colors:
        if (ts.isEnabled(36700161) || force) {
            Color color = ts.getColor(36700161);
            HtmlGenerator.appendSeparator(sb);
            sb.append("color: ").append(HtmlGenerator.colorToCss(color));
        }
        // Supporting span color:
        if (ts.getBoolean(36700162) && ts.isEnabled(36700163)) {
            // The background colour needs both the flag and an explicit colour. force does not
            // apply to it.
            Color color = ts.getColor(36700163);
            HtmlGenerator.appendSeparator(sb);
            sb.append("background-color: ").append(HtmlGenerator.colorToCss(color));
        }
        return sb;
    }

    /**
     * Appends the CSS attributes derived from the specified font settings
     */
    StringBuffer appendFont(StringBuffer sb, TypedSettings ts) {
        return appendFont(sb, ts, false);
    }

    /**
     * Returns the CSS properties text for the element font
     * @param force - if set to <code>true</code>, the method will return
     *     the non-empty list of font style attributes even if no changes in
     *     fonts from the default font are defined
     */
    String toCss(TypedSettings ts, boolean force) {
        return appendFont(new StringBuffer(), ts, force).toString();
    }

    /**
     * Returns the CSS properties text for the element font
     */
    String buildCss(TypedSettings ts) {
        return appendFont(new StringBuffer(), ts, false).toString();
    }

    /**
     * Appends the line height (pts) to the target buffer
     */
    void appendLineHeight(StringBuffer sb, float lineHeight) {
        HtmlGenerator.appendSeparator(sb);
        // A relative line height is measured against currentFontSize: a 12pt line at a 10pt
        // current size gives 120%.
        if (relativeSize) {
            sb.append(StringUtils.format("line-height: %1%%", String.valueOf((int)(lineHeight * 100 / currentFontSize))));
        }
        else {
            sb.append(StringUtils.format("line-height: %1%pt", StringUtils.floatToString(lineHeight)));
        }
    }

    /**
     * Registers the specified font as used in HTML representation<br>
     * and returns the corresponding style class name.<BR>
     * If ts specifies the default font, the name of the default font style class
     * is returned.
     */
    String toCssOrDefault(TypedSettings ts) {
        // An empty font CSS means nothing differs from the default, so the "f1" class is used.
        StringBuffer sb = appendFont(new StringBuffer(), ts, false);
        return sb.length() > 0
                ? nameFor(sb.toString())
                : "f1";
    }

} // class CssFontBuilder
